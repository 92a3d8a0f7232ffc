package the.nuntius.ui;

/**
 * setLoaded always runs; the loading view and the focus change only when hiding.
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
        this.activity.setLoaded(this.hide);
        if (this.hide) {
            this.activity.loadingView.setVisibility(8);
            this.activity.focusEditor();
        }
    }
}
