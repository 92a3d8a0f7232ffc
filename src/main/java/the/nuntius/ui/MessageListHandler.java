/*
 * Routes the message row taps posted to the compose activity. Each message carries its MessageItem
 * in obj and the action in what, and every action calls one activity method with that item.
 */
package the.nuntius.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the taps of the message rows (MessageListItem.sendMessageToHandler): 1 failed
 * outgoing message, 2 media, 3 plain tap, 4 resend, 5 delete.
 */
final class MessageListHandler extends Handler {
    final ComposeMessageActivity activity;

    MessageListHandler(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        MessageItem item = (MessageItem) message.obj;
        // A message without an item is dropped.
        if (item == null) {
            return;
        }
        switch (message.what) {
            case 1:
                this.activity.editFailedMessage(item);
                return;
            case 2:
                this.activity.viewMessageAttachment(item);
                return;
            // Code 3 opens the message details view.
            case 3:
                this.activity.showMessageDetails(item);
                return;
            case 4:
                this.activity.resendMessage(item);
                return;
            case 5:
                this.activity.confirmDeleteMessage(item);
                return;
            // Unknown codes are ignored.
            default:
                return;
        }
    }
}
