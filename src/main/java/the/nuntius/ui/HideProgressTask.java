package the.nuntius.ui;

import android.view.View;

/**
 * setLoaded always runs; the loading view and the focus change only when hiding.
 */
final class HideProgressTask implements Runnable {
    final boolean hide;
    final ComposeMessageActivity activity;

    HideProgressTask(ComposeMessageActivity composeMessageActivity, boolean hide) {
        this.activity = composeMessageActivity;
        this.hide = hide;
    }

    @Override
    public final void run() {
        this.activity.setLoaded(this.hide);
        if (this.hide) {
            this.activity.loadingView.setVisibility(View.GONE);
            this.activity.focusEditor();
        }
    }
}
