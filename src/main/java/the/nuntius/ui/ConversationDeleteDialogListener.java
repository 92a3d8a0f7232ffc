package the.nuntius.ui;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Collection;

import the.nuntius.ui2.ConversationStore;

/**
 * Delete-confirmation handler. A null thread id collection means delete all conversations. option
 * is read when the deletion runs, so it should be set before the click.
 */
public final class ConversationDeleteDialogListener implements DialogInterface.OnClickListener {

    private final Context context;
    final Collection<Long> threadIds;
    final ConversationStore store;
    int option;

    public ConversationDeleteDialogListener(Collection<Long> threadIds, ConversationStore store, Context context) {
        super();

        this.threadIds = threadIds;
        this.store = store;
        this.context = context;
    }

    public final void setOption(int option) {
        this.option = option;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The deletion itself is handed to MessageUtils.runDeletion. The dialog is dismissed right
        // after handing it off.
        MessageUtils.runDeletion(context, threadIds, new DeleteConversationsRunnable(this));

        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
