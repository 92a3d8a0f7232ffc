package the.nuntius.util;

import android.net.Uri;

/**
 * Handle for one load request; cancel drops its callback and the URI's cached entry.
 */
public interface UriTask
{
    /**
     * The uri whose cached entry is dropped; the task does not keep one.
     */
    void cancel(Uri uri);

    boolean isDone();

    void markDone();
}
