package the.nuntius.ui;

import android.net.Uri;

/**
 * One media part of an MMS: its content type, where its data is stored, and its file name.
 */
public final class MediaModel {
    /**
     * All fields are fixed at construction. Nothing checks them, so any of them may be null.
     */
    private final String contentType;
    private final Uri uri;
    private final String src;

    public MediaModel(String contentType, Uri uri, String src) {
        this.contentType = contentType;
        this.uri = uri;
        this.src = src;
    }

    public String getContentType() {
        return contentType;
    }

    public Uri getUri() {
        return uri;
    }

    public String getSrc() {
        return src;
    }
}
