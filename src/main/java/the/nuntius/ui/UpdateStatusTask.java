/*
 * Reports an attachment result code through handleAddAttachmentError, then tells the activity its
 * attachment changed; the code is fixed at construction.
 */
package the.nuntius.ui;

final class UpdateStatusTask implements Runnable {
    final int result;
    final ComposeMessageActivity activity;

    UpdateStatusTask(ComposeMessageActivity composeMessageActivity, int result) {
        this.activity = composeMessageActivity;
        this.result = result;
    }

    @Override
    public final void run() {
        this.activity.handleAddAttachmentError(this.result);
        this.activity.onAttachmentChanged();
    }
}
