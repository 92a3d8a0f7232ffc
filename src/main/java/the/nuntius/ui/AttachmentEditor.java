package the.nuntius.ui;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import the.nuntius.R;
import the.nuntius.ui2.MessageStore;

/**
 * Shows the attachment of the working message with view, replace and remove buttons; each button
 * posts its code to the handler (ComposeHandler).
 */
final class AttachmentEditor {
    /**
     * This is package-visible so AttachmentButtonListener can post to it.
     */
    Handler handler;
    private final View view;
    private final ImageView thumbnail;
    private final View viewButton;
    private final View replaceButton;
    private final View removeButton;

    AttachmentEditor(View view) {
        this.view = view;
        this.thumbnail = (ImageView) view.findViewById(R.id.attachment_thumbnail);
        this.viewButton = view.findViewById(R.id.attachment_view);
        this.replaceButton = view.findViewById(R.id.attachment_replace);
        this.removeButton = view.findViewById(R.id.attachment_remove);
        // Remove posts 10 for every attachment type, so it is wired once. View and replace depend
        // on the type and are set in update.
        this.removeButton.setOnClickListener(new AttachmentButtonListener(this, 10));
    }

    final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Shows the editor for the message's attachment, or hides it when there is none.
     */
    final void update(MessageStore message) {
        // The posted codes are: image view 9 and replace 4, video 7 and 5, audio 8 and 6.
        switch (message.getAttachmentType()) {
            case MessageStore.ATTACHMENT_IMAGE:
                this.thumbnail.setImageBitmap(loadThumbnail(message.getAttachmentUri()));
                this.viewButton.setOnClickListener(new AttachmentButtonListener(this, 9));
                this.replaceButton.setOnClickListener(new AttachmentButtonListener(this, 4));
                break;
            case MessageStore.ATTACHMENT_VIDEO:
                this.thumbnail.setImageResource(R.drawable.list_icon_mms_video_read);
                this.viewButton.setOnClickListener(new AttachmentButtonListener(this, 7));
                this.replaceButton.setOnClickListener(new AttachmentButtonListener(this, 5));
                break;
            case MessageStore.ATTACHMENT_AUDIO:
                this.thumbnail.setImageResource(R.drawable.list_icon_mms_music_read);
                this.viewButton.setOnClickListener(new AttachmentButtonListener(this, 8));
                this.replaceButton.setOnClickListener(new AttachmentButtonListener(this, 6));
                break;
            default:
                hideView();
                return;
        }
        this.view.setVisibility(View.VISIBLE);
    }

    /**
     * The picture scaled down by powers of two to about the thumbnail's size, or null.
     */
    private Bitmap loadThumbnail(Uri uri) {
        ContentResolver resolver = this.view.getContext().getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; no pixels are decoded.
            options.inJustDecodeBounds = true;
            InputStream input = resolver.openInputStream(uri);
            try {
                BitmapFactory.decodeStream(input, null, options);
            } finally {
                input.close();
            }
            // The target is densityDpi pixels, at least 1. For 4000x3000 at 480 dpi, the sample
            // size doubles to 4 (1000x750) and stops, because 8 would give 375 in height.
            int size = Math.max(1, this.view.getResources().getDisplayMetrics().densityDpi);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The stream is reopened because the first decode consumed it.
            input = resolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(input, null, options);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            // An unreadable picture shows no thumbnail.
            return null;
        }
    }

    final void hideView() {
        this.view.setVisibility(View.GONE);
    }
}
