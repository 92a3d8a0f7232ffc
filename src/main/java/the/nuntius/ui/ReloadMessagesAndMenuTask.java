package the.nuntius.ui;

/**
 * Requeries the messages and then rebuilds the menu, which RefreshListener does not do.
 */
final class ReloadMessagesAndMenuTask implements Runnable {
    final ComposeMessageActivity activity;

    ReloadMessagesAndMenuTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        // Messages are loaded first and the menu rebuilt after, in this order.
        this.activity.loadMessages();
        this.activity.refreshMenu();
    }
}
