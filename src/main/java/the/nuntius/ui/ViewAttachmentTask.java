/*
 * Deferred action that opens the compose activity's message in a viewer through
 * MessageUtils.viewMessage, passing code along. It does nothing while the activity has no message
 * uri yet.
 */
package the.nuntius.ui;

final class ViewAttachmentTask implements Runnable {
    final int code;
    final ComposeMessageActivity activity;

    ViewAttachmentTask(ComposeMessageActivity composeMessageActivity, int code) {
        this.activity = composeMessageActivity;
        this.code = code;
    }

    @Override
    public final void run() {
        if (this.activity.messageUri != null) {
            MessageUtils.viewMessage(this.activity, this.activity.messageUri, this.code);
        }
    }
}
