/*
 * Routes Handler messages to compose-activity actions by their what code: loading messages,
 * sending, viewing attachments, opening the add-attachment dialog, or updating the working
 * message's state.
 */
package the.nuntius.ui;

import android.os.Handler;
import android.os.Message;

final class ComposeHandler extends Handler {
    final ComposeMessageActivity activity;

    ComposeHandler(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                this.activity.loadMessages();
                return;
            case 2:
                // A send request is dropped without notice when the activity reports no
                // recipients.
                if (this.activity.hasRecipients()) {
                    this.activity.sendMessage();
                    return;
                }
                return;
            case 3:
            case 7:
            case 8:
            case 9:
                // Codes 3, 7, 8 and 9 share this one call, and the code itself is passed on.
                this.activity.viewAttachment(message.what);
                return;
            case 4:
            case 5:
            case 6:
                this.activity.showAddAttachmentDialog();
                return;
            case 10:
                this.activity.workingMessage.updateState(true);
                return;
            // Any code not listed above is ignored.
            default:
                return;
        }
    }
}
