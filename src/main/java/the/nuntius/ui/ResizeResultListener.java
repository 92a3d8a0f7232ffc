package the.nuntius.ui;

import com.google.android.mms.pdu.PduPart;

/**
 * Receives the result of MessageUtils.resizeImageAsync; part is null when resizing failed.
 */
public interface ResizeResultListener {
    /**
     * Implementations must check part for null before using it.
     */
    void onImageResized(PduPart part, boolean append);
}
