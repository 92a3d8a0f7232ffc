package the.nuntius.util;

import android.net.Uri;

/**
 * A PduUriProcessor that keeps its results in a MemoryCache, so a second load of a URI is
 * answered from memory until removeCached drops it.
 */
public abstract class UriProcessor extends PduUriProcessor
{
    /**
     * Guarded by its own lock. Entries come only from successful, non-null results.
     */
    private final MemoryCache<Uri, Object> cache = new MemoryCache<Uri, Object>();

    public final UriTask load(Uri uri, boolean slideshow, PduLoadCallback callback)
    {
        UriLoadTask task = new UriLoadTask(this, callback);
        Object cached;
        synchronized (cache)
        {
            cached = cache.get(uri);
        }
        // A cache hit is still posted, so the callback always runs on the main thread and never
        // inside load.
        if (cached != null)
        {
            // Only a cache hit marks the task done. A queued load leaves it not done.
            task.markDone();
            post(callback, cached, null);
        } else
        {
            enqueue(uri, slideshow, callback);
        }
        return task;
    }

    @Override
    protected void onResult(Uri uri, Object result)
    {
        // Null results are not cached, so the next load of the uri tries again.
        if (result == null)
            return;
        synchronized (cache)
        {
            cache.put(uri, result);
        }
    }

    /**
     * Drops the cached result of the URI; null drops all of them.
     */
    public void removeCached(Uri uri)
    {
        synchronized (cache)
        {
            if (uri == null)
                cache.clear();
            else
                cache.remove(uri);
        }
    }

    public void clear()
    {
        removeCached(null);
    }
}
