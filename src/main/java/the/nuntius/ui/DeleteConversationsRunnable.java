package the.nuntius.ui;

import the.nuntius.ui2.Conversation;
import the.nuntius.util.DataManager;

/**
 * Carries out the deletion chosen in ConversationDeleteDialogListener.
 */
final class DeleteConversationsRunnable implements Runnable {

    final ConversationDeleteDialogListener owner;

    DeleteConversationsRunnable(ConversationDeleteDialogListener owner) {
        super();

        this.owner = owner;
    }

    @Override
    public final void run() {
        // A null thread id collection deletes everything and invalidates DataManager. A non-null
        // collection deletes only those conversations, with no invalidate.
        if (owner.threadIds == null) {
            Conversation.deleteAll(owner.store, owner.option);
            DataManager.getInstance().invalidate();
        } else {
            Conversation.delete(owner.store, owner.option, owner.threadIds);
        }
    }
}
