/*
 * Receives a bitmap loaded in the background for a message list item. It puts the bitmap on the
 * item as a video thumbnail when the result's cached flag is set, and as a plain image otherwise.
 */
package the.nuntius.ui;

import the.nuntius.util.BitmapResult;
import the.nuntius.util.PduLoadCallback;

final class MessageImageLoadCallback implements PduLoadCallback {
    private final MessageListItem item;
    long messageId;

    public MessageImageLoadCallback(MessageListItem messageListItem) {
        this.item = messageListItem;
        // Captures the message id at creation, so the result can later be matched against the
        // message the row shows at that time.
        this.messageId = this.item.getMessageItem().getMessageId();
    }

    @Override
    public final void onLoaded(Object result, Throwable error) {
        BitmapResult bitmapResult = (BitmapResult) result;
        MessageItem messageItem = this.item.messageItem;
        // Ignore results for a view that has been rebound to another message
        if (messageItem != null && messageItem.getMessageId() == this.messageId) {
            if (bitmapResult.cached) {
                this.item.setVideoThumbnail(bitmapResult.bitmap);
            } else {
                this.item.setImage(bitmapResult.bitmap);
            }
        }
    }
}
