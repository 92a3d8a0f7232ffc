package the.nuntius.ui;

/**
 * Redraws a row's names and avatar after one of its contacts has changed.
 */
final class ConversationItemRefresher implements Runnable {

    final ConversationItem item;

    ConversationItemRefresher(ConversationItem item) {
        super();

        this.item = item;
    }

    @Override
    public final void run() {
        // An unbound row has no conversation, so a late refresh for it does nothing.
        if (item.conversation != null) {
            item.setSubjectText(item.getRecipientNames());
            item.bindAvatar();
        }
    }
}
