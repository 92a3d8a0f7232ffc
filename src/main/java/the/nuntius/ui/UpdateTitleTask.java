package the.nuntius.ui;

/**
 * Posted wrapper; it does nothing but call updateTitle().
 */
final class UpdateTitleTask implements Runnable {
    final ComposeMessageActivity activity;

    UpdateTitleTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        this.activity.updateTitle();
    }
}
