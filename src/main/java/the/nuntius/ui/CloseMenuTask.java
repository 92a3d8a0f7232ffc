package the.nuntius.ui;

/**
 * Calls access$3400 and then rebuilds the menu, which RefreshListener does not do.
 */
final class CloseMenuTask implements Runnable {
    final ComposeMessageActivity activity;

    CloseMenuTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        ComposeMessageActivity.access$3400(this.activity);
        this.activity.refreshMenu();
    }
}
