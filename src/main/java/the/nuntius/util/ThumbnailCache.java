package the.nuntius.util;

import android.content.Context;
import android.net.Uri;

/**
 * Process-wide cache of decoded thumbnails, dropped on low memory.
 */
public final class ThumbnailCache
{
    /**
     * Guarded by this object's lock. The constructor's context is not kept.
     */
    private final MemoryCache<Uri, BitmapResult> thumbnails = new MemoryCache<Uri, BitmapResult>();

    public ThumbnailCache(Context context)
    {
    }

    public final synchronized void clear()
    {
        thumbnails.clear();
    }
}
