package the.nuntius.util;

import android.net.Uri;

/**
 * Handle for one load request; handleUri cancels it and drops the URI's cached entry.
 */
public interface UriTask
{
    void handleUri(Uri uri);

    boolean isDone();

    void markDone();
}
