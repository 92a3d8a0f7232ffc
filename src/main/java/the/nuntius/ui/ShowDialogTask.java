/*
 * Shows the stored progress dialog when run, so the call can be posted to a handler and removed
 * again before it fires.
 */
package the.nuntius.ui;

import android.app.ProgressDialog;

final class ShowDialogTask implements Runnable {
    final ProgressDialog dialog;
    final ComposeMessageActivity activity;

    ShowDialogTask(ComposeMessageActivity composeMessageActivity, ProgressDialog progressDialog) {
        this.activity = composeMessageActivity;
        this.dialog = progressDialog;
    }

    @Override
    public final void run() {
        this.dialog.show();
    }
}
