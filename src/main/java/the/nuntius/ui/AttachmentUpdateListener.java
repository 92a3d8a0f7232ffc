/*
 * Rebinds a list item when a message finishes loading, so the row redraws with the loaded content.
 */
package the.nuntius.ui;

final class AttachmentUpdateListener implements MessageCallback {
    final MessageListItem item;

    AttachmentUpdateListener(MessageListItem messageListItem) {
        this.item = messageListItem;
    }

    @Override
    public final void onMessageLoaded(MessageItem messageItem) {
        // Skips null results and results for another message, such as when the row has since been
        // bound to a different message.
        if (messageItem != null && this.item.messageItem != null && messageItem.getMessageId() == this.item.messageItem.getMessageId()) {
            this.item.messageItem.setCachedText(null);
            this.item.bindMessage(true);
        }
    }
}
