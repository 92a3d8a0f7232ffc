/*
 * Tracks one load request for an owning UriProcessor. cancel removes the request's callback and
 * the URI's cached entry from the owner; markDone sets a flag that isDone reports.
 */
package the.nuntius.util;

import android.net.Uri;

final class UriLoadTask implements UriTask
{
    final UriProcessor owner;
    final PduLoadCallback request;

    private boolean done;

    UriLoadTask(UriProcessor owner, PduLoadCallback request)
    {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void cancel(Uri uri)
    {
        owner.removeCallback(request);
        owner.removeCached(uri);
    }

    @Override
    public final boolean isDone()
    {
        return done;
    }

    @Override
    public final void markDone()
    {
        done = true;
    }
}
