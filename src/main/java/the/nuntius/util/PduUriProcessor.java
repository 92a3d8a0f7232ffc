package the.nuntius.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs loads on a background thread and hands each result to the callbacks still waiting for
 * its URI, on the main thread. Requests for a URI already being loaded share that load.
 */
public abstract class PduUriProcessor
{
    /**
     * A single thread, so loads run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Callbacks are always delivered on the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps a uri to the callbacks waiting on its load. An entry exists only while that load is
     * queued or running. Guarded by its own lock.
     */
    private final HashMap<Uri, ArrayList<PduLoadCallback>> pending = new HashMap<Uri, ArrayList<PduLoadCallback>>();

    protected abstract Object loadInBackground(Uri uri, boolean slideshow) throws Exception;

    /**
     * Called on the loading thread with each successful result, before the callbacks run.
     */
    protected abstract void onResult(Uri uri, Object result);

    final void enqueue(final Uri uri, final boolean slideshow, PduLoadCallback callback)
    {
        synchronized (pending)
        {
            ArrayList<PduLoadCallback> callbacks = pending.get(uri);
            // A load for this uri is already queued, so the request joins it, and the first
            // request's slideshow flag is the one used.
            if (callbacks != null)
            {
                callbacks.add(callback);
                return;
            }
            callbacks = new ArrayList<PduLoadCallback>();
            callbacks.add(callback);
            pending.put(uri, callbacks);
        }
        // Submitted outside the lock, so the lock is never held while handing work to the
        // executor.
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Object result = null;
                Throwable error = null;
                try
                {
                    result = loadInBackground(uri, slideshow);
                    // Runs only on success. If it throws, the callbacks get that error instead of
                    // a result.
                    onResult(uri, result);
                } catch (Throwable t)
                {
                    error = t;
                }
                final ArrayList<PduLoadCallback> callbacks;
                synchronized (pending)
                {
                    // Removed before posting, so a request arriving from now on starts a fresh
                    // load instead of joining this finished one.
                    callbacks = pending.remove(uri);
                }
                // Callbacks dropped by removeCallback before this point are not called.
                if (callbacks != null)
                    for (PduLoadCallback callback : callbacks)
                        post(callback, result, error);
            }
        });
    }

    final void post(final PduLoadCallback callback, final Object result, final Throwable error)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onLoaded(result, error);
            }
        });
    }

    /**
     * Drops a callback that no longer wants its result.
     */
    public final void removeCallback(PduLoadCallback callback)
    {
        // Removes the callback from every pending uri. The load itself keeps running and its entry
        // is still cleared when it finishes.
        synchronized (pending)
        {
            for (ArrayList<PduLoadCallback> callbacks : pending.values())
                callbacks.remove(callback);
        }
    }
}
