/*
 * Parses recipient Uris into a RecipientList, then posts a DeliverParsedTask to the handler to
 * show them. It shares a show-dialog runnable and a progress dialog with its creator, and removes
 * the runnable from the handler and dismisses the dialog once parsing ends.
 */
package the.nuntius.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Parcelable;

import the.nuntius.ui2.RecipientList;

final class ParseRecipientsTask implements Runnable {
    final Runnable showDialogTask;
    final ProgressDialog dialog;
    final Parcelable[] uris;
    final Handler handler;
    final ComposeMessageActivity activity;

    ParseRecipientsTask(ComposeMessageActivity composeMessageActivity, Parcelable[] uris, Handler handler, Runnable showDialogTask, ProgressDialog dialog) {
        this.activity = composeMessageActivity;
        this.uris = uris;
        this.handler = handler;
        this.showDialogTask = showDialogTask;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        RecipientList recipients;
        try {
            // If fromUris throws, the finally block still runs and the exception propagates, so no
            // DeliverParsedTask is posted.
            recipients = RecipientList.fromUris(this.uris);
        } finally {
            // The pending progress dialog is dropped whether or not parsing succeeded
            this.handler.removeCallbacks(this.showDialogTask);
            this.dialog.dismiss();
        }
        DeliverParsedTask deliverParsedTask = new DeliverParsedTask(this, recipients);
        this.handler.post(deliverParsedTask);
    }
}
