/*
 * Forwards a click on a message's attachment to its list item, which passes it to its handler
 * tagged with code 2 along with the message.
 */
package the.nuntius.ui;

import android.view.View;

final class AttachmentClickListener implements View.OnClickListener {
    final MessageListItem item;
    final MessageItem attachment;

    AttachmentClickListener(MessageListItem messageListItem, MessageItem messageItem) {
        this.item = messageListItem;
        this.attachment = messageItem;
    }

    @Override
    public final void onClick(View view) {
        this.item.sendMessageToHandler(this.attachment, 2);
    }
}
