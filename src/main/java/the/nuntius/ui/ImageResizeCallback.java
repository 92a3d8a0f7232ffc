/*
 * Receives the result of an image resize and stores it as the working message's image attachment,
 * then reports the result code through handleAddAttachmentError. The resized part is persisted
 * under the id parsed from the message Uri, which ties the stored part to that message.
 */
package the.nuntius.ui;

import android.content.ContentUris;
import android.net.Uri;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;

import the.nuntius.ui2.MessageStore;

final class ImageResizeCallback implements ResizeResultListener {
    final ComposeMessageActivity activity;

    ImageResizeCallback(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void onImageResized(PduPart pduPart, boolean z) {
        // Stays -1 unless setAttachment returns, so a missing message Uri or an MmsException is
        // also reported as -1.
        int i = -1;
        // A null part means the resize gave nothing; it is reported as -1 at once.
        if (pduPart == null) {
            this.activity.handleAddAttachmentError(-1);
            return;
        }
        PduPersister pduPersister = PduPersister.getPduPersister(this.activity);
        Uri messageUri = this.activity.workingMessage.getMessageUri(true);
        if (messageUri != null) {
            try {
                Uri dataUri = MessageUtils.persistPart(pduPersister, pduPart, ContentUris.parseId(messageUri));
                i = this.activity.workingMessage.setAttachment(MessageStore.ATTACHMENT_IMAGE, dataUri, z);
                // Logs only when the "Mms:app" tag allows VERBOSE.
                if (Log.isLoggable("Mms:app", Log.VERBOSE)) {
                    ComposeMessageActivity.log("ResizeImageResultCallback: dataUri=" + dataUri);
                }
            } catch (MmsException e) {
            }
        }
        this.activity.handleAddAttachmentError(i);
    }
}
