/*
 * Starts a manual download of a message. It first switches the list item's views into a
 * downloading state that shows the message size. It then starts TransactionService with the
 * message URI and records a state for that URI with the shared download manager.
 */
package the.nuntius.ui;

import android.content.Intent;
import android.view.View;

import the.nuntius.R;
import the.nuntius.transaction.TransactionService;
import the.nuntius.util.DownloadManager;

final class DownloadClickListener implements View.OnClickListener {
    final MessageListItem item;

    DownloadClickListener(MessageListItem messageListItem) {
        this.item = messageListItem;
    }

    @Override
    public final void onClick(View view) {
        // Message size in kilobytes, rounded up
        int i = (this.item.messageItem.messageSize + 1023) / 1024;
        this.item.downloadingIcon.setVisibility(View.VISIBLE);
        this.item.downloadingIcon.setImageResource(R.drawable.chat_speech_down_ico);
        this.item.downloadingLabel.setVisibility(View.VISIBLE);
        // A 1500-byte message gives (1500 + 1023) / 1024 = 2, so the label reads 2 followed by the
        // kilobyte string.
        this.item.downloadingLabel.setText(String.valueOf(i) + this.item.getContext().getString(R.string.kilobyte));
        this.item.downloadButton.setVisibility(View.VISIBLE);
        this.item.downloadButton.setText(R.string.download);
        // The button stays visible but disabled, so a second tap cannot send a second request to
        // the service.
        this.item.downloadButton.setEnabled(false);
        Intent intent = new Intent(this.item.getContext(), TransactionService.class);
        intent.putExtra("uri", this.item.messageItem.messageUri.toString());
        intent.putExtra("type", 1);
        this.item.getContext().startService(intent);
        DownloadManager.getInstance().markState(this.item.messageItem.messageUri, 136);
    }
}
