package the.nuntius.ui;

import android.text.TextUtils;

import com.google.android.mms.ContentType;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;

import java.util.ArrayList;

/**
 * The media of an MMS body in part order, one slide per picture, video or sound, together with
 * the message text. The SMIL layout part is not read.
 */
public final class SlideshowModel extends ArrayList<SlideModel> {
    private String text;
    private String textContentType;

    /**
     * Slides are taken in part order; a part of a kind the current slide already holds starts a
     * new slide. Text parts are joined into the message text.
     */
    public static SlideshowModel createFromPduBody(PduBody body) {
        SlideshowModel slideshow = new SlideshowModel();
        if (body == null) {
            return slideshow;
        }
        SlideModel slide = null;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            // A missing type becomes "", which matches no branch, so the part is skipped.
            String type = part.getContentType() == null ? "" : new String(part.getContentType());
            if (ContentType.TEXT_PLAIN.equals(type) || ContentType.TEXT_HTML.equals(type)) {
                if (part.getData() != null) {
                    if (text.length() > 0) {
                        // Text parts are joined with newlines: "a" and "b" give "a\nb".
                        text.append('\n');
                    }
                    text.append(new EncodedStringValue(part.getCharset(), part.getData()).getString());
                }
                // The first text type is kept unless an HTML part comes later, even when a part
                // has no data.
                if (slideshow.textContentType == null || ContentType.TEXT_HTML.equals(type)) {
                    slideshow.textContentType = type;
                }
            } else if (type.startsWith("image/") || type.startsWith("video/") || type.startsWith("audio/")) {
                MediaModel media = new MediaModel(type, part.getDataUri(), getSrc(part));
                // Parts image, sound, image give two slides: image with sound, then the second
                // image.
                if (slide == null || !slide.add(media)) {
                    slide = new SlideModel();
                    slide.add(media);
                    slideshow.add(slide);
                }
            }
        }
        // Null rather than "" when no text part had data.
        slideshow.text = text.length() > 0 ? text.toString() : null;
        return slideshow;
    }

    private static String getSrc(PduPart part) {
        // Content-Location is preferred, then the name, then the filename; bytes are decoded with
        // the platform charset.
        byte[] name = part.getContentLocation();
        if (name == null) {
            name = part.getName();
        }
        if (name == null) {
            name = part.getFilename();
        }
        return name == null ? null : new String(name);
    }

    /**
     * The joined text parts, or null when there are none.
     */
    public String getText() {
        return text;
    }

    public String getTextContentType() {
        return textContentType;
    }

    /**
     * 0 no media, 1 a picture, 2 a video, 3 a sound, 4 several slides.
     */
    public int getAttachmentType() {
        if (size() == 0) {
            return 0;
        }
        if (size() > 1) {
            // More than one slide is always 4, whatever the slides hold.
            return 4;
        }
        SlideModel slide = get(0);
        if (slide.getVideo() != null) {
            return 2;
        }
        if (slide.getImage() != null) {
            return 1;
        }
        // A slide always holds at least one media, so here it is a sound.
        return 3;
    }

    /**
     * The first picture or video of the slideshow, or null.
     */
    MediaModel getFirstVisual() {
        // The first slide with a picture or video decides; within one slide, a picture wins over a
        // video.
        for (SlideModel slide : this) {
            if (slide.getImage() != null) {
                return slide.getImage();
            }
            if (slide.getVideo() != null) {
                return slide.getVideo();
            }
        }
        return null;
    }
}
