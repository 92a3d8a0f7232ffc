package the.nuntius.ui;

/**
 * Posted wrapper; it does nothing but call access$3300.
 */
final class UpdateTitleTask implements Runnable {
    final ComposeMessageActivity activity;

    UpdateTitleTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        ComposeMessageActivity.access$3300(this.activity);
    }
}
