package the.nuntius.ui;

/**
 * access$8600 always runs; the loading view and access$3200 change only when hiding.
 */
final class HideProgressTask implements Runnable {
    final boolean hide;
    final ComposeMessageActivity activity;

    HideProgressTask(ComposeMessageActivity composeMessageActivity, boolean z) {
        this.activity = composeMessageActivity;
        this.hide = z;
    }

    @Override
    public final void run() {
        ComposeMessageActivity.access$8600(this.activity, this.hide);
        if (this.hide) {
            this.activity.loadingView.setVisibility(8);
            ComposeMessageActivity.access$3200(this.activity);
        }
    }
}
