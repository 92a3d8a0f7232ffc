/*
 * Turns a slideshow's first picture or video into a thumbnail for a callback. present cancels any
 * earlier load, then answers from a bitmap cache shared by every presenter, or decodes the media
 * on a background thread. deliver runs on the main thread, caches the bitmap, and calls back only
 * if a callback is still set and the model's first visual still has that uri.
 */
package the.nuntius.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import the.nuntius.util.BitmapResult;
import the.nuntius.util.MemoryCache;
import the.nuntius.util.PduLoadCallback;

/**
 * Shows a slideshow in a MediaView as a thumbnail of its first picture or video. The thumbnail
 * is decoded off the UI thread and handed to the callback on it as a BitmapResult whose flag
 * tells a video frame from a picture.
 */
public class Presenter {
    private static final String TAG = "Presenter";
    /**
     * A single thread shared by all presenters, so decodes run one at a time in the order
     * submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final MemoryCache<Uri, Bitmap> thumbnails = new MemoryCache<Uri, Bitmap>();

    private final Context context;
    private MediaView view;
    private SlideshowModel model;
    private Future<?> pending;
    private PduLoadCallback callback;

    Presenter(Context context, MediaView view, SlideshowModel model) {
        this.context = context.getApplicationContext();
        this.view = view;
        this.model = model;
    }

    public void setModel(SlideshowModel model) {
        this.model = model;
    }

    public void setView(MediaView view) {
        this.view = view;
    }

    /**
     * Loads the thumbnail of the model's first picture or video; a model without one gives no
     * call back.
     */
    public void present(PduLoadCallback loadCallback) {
        cancelBackgroundLoading();
        MediaModel media = model == null ? null : model.getFirstVisual();
        if (media == null || media.getUri() == null) {
            // With no visual media the earlier callback stays cleared and nothing is called.
            return;
        }
        final Uri uri = media.getUri();
        final boolean isVideo = media.getContentType().startsWith("video/");
        callback = loadCallback;
        Bitmap cached = thumbnails.get(uri);
        // A cache hit calls back synchronously, before present returns, and leaves nothing
        // pending.
        if (cached != null) {
            loadCallback.onLoaded(new BitmapResult(cached, isVideo), null);
            return;
        }
        // The target size is half the screen width, for example 540 pixels on a display 1080
        // pixels wide.
        final int maxSize = context.getResources().getDisplayMetrics().widthPixels / 2;
        pending = executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = isVideo ? loadVideoFrame(uri) : loadImage(uri, maxSize);
                // The result is posted to the main looper so that deliver and the callback run on
                // the UI thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(uri, bitmap, isVideo);
                    }
                });
            }
        });
    }

    private void deliver(Uri uri, Bitmap bitmap, boolean isVideo) {
        // A failed decode is neither cached nor reported, and the callback stays set.
        if (bitmap == null) {
            return;
        }
        thumbnails.put(uri, bitmap);
        PduLoadCallback target = callback;
        MediaModel media = model == null ? null : model.getFirstVisual();
        // A result for a model that has since been replaced is kept in the cache only.
        if (target != null && media != null && uri.equals(media.getUri())) {
            // Cleared before onLoaded so this load calls back at most once.
            callback = null;
            pending = null;
            target.onLoaded(new BitmapResult(bitmap, isVideo), null);
        }
    }

    /**
     * Drops the pending load, so its result is not handed to the callback.
     */
    public void cancelBackgroundLoading() {
        if (pending != null) {
            // A decode that is already running is not interrupted, and its result still reaches
            // the cache in deliver.
            pending.cancel(false);
            pending = null;
        }
        callback = null;
    }

    private Bitmap loadImage(Uri uri, int maxSize) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions and consumes the stream, so the second pass
            // opens it again.
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the halved longer side stays at least maxSize: for
            // 4000 pixels and maxSize 540, 2000 and 1000 pass and 500 fails, giving a sample size
            // of 4 and a decode about 1000 pixels wide.
            while (maxSize > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | OutOfMemoryError | RuntimeException e) {
            Log.e(TAG, "Couldn't load the picture " + uri, e);
            return null;
        }
    }

    private Bitmap loadVideoFrame(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            Log.e(TAG, "Couldn't load a frame of the video " + uri, e);
            return null;
        } finally {
            // Release errors are ignored because the frame has already been taken.
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // nothing more to free
            }
        }
    }
}
