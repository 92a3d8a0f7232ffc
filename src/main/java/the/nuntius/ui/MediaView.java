/*
 * Receives slideshow playback events (audio, video, progress, media opened, errors, ready) and
 * shows slide content: image, video thumbnail and text, each with its own visibility, plus how the
 * image fills its region.
 */
package the.nuntius.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

/**
 * A view that a Presenter draws a slideshow into.
 */
public interface MediaView {
    void onAudioUri(String path, Uri uri);

    void onAudioStarted();

    void onAudioProgress(int progress);

    void onVideoStarted();

    void onVideoPaused();

    void onMediaStopped();

    void onMmsReady();

    void onProgress(int total);

    void onMediaOpened(Uri contentUri, String contentType, Map<String, ?> extras);

    void onMediaError();

    void onMediaReady();

    void setImage(Bitmap bitmap);

    void setVideoThumbnail(Bitmap thumb);

    void setText(String text);

    void setImageVisibility(boolean visible);

    void setVideoVisibility(boolean visible);

    void setTextVisibility(boolean visible);

    void setImageRegionFit(String fit);
}
