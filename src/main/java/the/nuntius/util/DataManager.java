/*
 * Keeps the set of thread ids that hold a draft and tells registered listeners which threads
 * gained or lost one. A content observer on the combined SMS/MMS store only marks the set stale.
 * hasDraft reloads a stale set without telling anyone, while invalidate reloads and notifies. The
 * draft set and its loaded flag are guarded by this object's monitor, and the listener list by its
 * own lock.
 */
package the.nuntius.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Knows which threads hold a draft (an SMS of type 3 or an MMS in box 3). The set is read from
 * the message store on first use, and again on the first use after the store changed.
 */
public final class DataManager
{
    /**
     * Set by init; getInstance returns null until init has run.
     */
    private static DataManager instance;

    private final Context context;
    private final HashSet<Long> drafts = new HashSet<Long>();
    private final ArrayList<ThreadListener> listeners = new ArrayList<ThreadListener>();
    private boolean loaded;

    private DataManager(Context context)
    {
        this.context = context;
        // Registered for descendant URIs too, so a change to any SMS or MMS row clears the flag;
        // the observer does no querying itself.
        context.getContentResolver().registerContentObserver(Telephony.MmsSms.CONTENT_URI, true,
                new ContentObserver(null)
                {
                    @Override
                    public void onChange(boolean selfChange)
                    {
                        // Taken on the same monitor as hasDraft, so the cleared flag is seen by
                        // the next hasDraft call.
                        synchronized (DataManager.this)
                        {
                            loaded = false;
                        }
                    }
                });
    }

    public static void init(Context context)
    {
        instance = new DataManager(context);
    }

    public static DataManager getInstance()
    {
        return instance;
    }

    /**
     * The query runs while holding the monitor, so other callers wait for it; the changed threads
     * that swap returns are dropped here.
     */
    public synchronized boolean hasDraft(long threadId)
    {
        if (!loaded)
            swap(queryDrafts());
        return drafts.contains(threadId);
    }

    public void addListener(ThreadListener listener)
    {
        synchronized (listeners)
        {
            // A listener added twice is kept once, so it is told of each change only once.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void removeListener(ThreadListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    /**
     * Reads the draft threads again and tells the listeners about every thread whose state
     * changed.
     */
    public void invalidate()
    {
        HashSet<Long> changed;
        // Queried before taking the monitor, so hasDraft callers are not blocked for the duration
        // of the query.
        HashSet<Long> now = queryDrafts();
        synchronized (this)
        {
            changed = swap(now);
        }
        ArrayList<ThreadListener> targets;
        synchronized (listeners)
        {
            // A copy is iterated, so listeners may add or remove themselves during a callback, and
            // no lock is held while they run.
            targets = new ArrayList<ThreadListener>(listeners);
        }
        for (long threadId : changed)
            for (ThreadListener listener : targets)
                listener.onThreadChanged(threadId, now.contains(threadId));
    }

    private HashSet<Long> swap(HashSet<Long> now)
    {
        // Computes the threads present in exactly one of the old and new sets. Example: drafts
        // {1,2} and now {2,3} give {1,2,3}, minus 2 which is in both, so {1,3}; listeners then
        // hear (1,false) and (3,true).
        HashSet<Long> changed = new HashSet<Long>(drafts);
        changed.addAll(now);
        for (Long threadId : now)
            if (drafts.contains(threadId))
                changed.remove(threadId);
        drafts.clear();
        drafts.addAll(now);
        loaded = true;
        return changed;
    }

    /**
     * SMS and MMS drafts go into one set, so a thread with drafts of both kinds appears once.
     */
    private HashSet<Long> queryDrafts()
    {
        HashSet<Long> result = new HashSet<Long>();
        readThreadIds(Telephony.Sms.CONTENT_URI, Telephony.Sms.TYPE + "=?",
                String.valueOf(Telephony.Sms.MESSAGE_TYPE_DRAFT), result);
        readThreadIds(Telephony.Mms.CONTENT_URI, Telephony.Mms.MESSAGE_BOX + "=?",
                String.valueOf(Telephony.Mms.MESSAGE_BOX_DRAFTS), result);
        return result;
    }

    private void readThreadIds(Uri uri, String selection, String arg, HashSet<Long> into)
    {
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(uri, new String[] {"thread_id"}, selection,
                    new String[] {arg}, null);
            // A null cursor adds nothing and is not treated as an error.
            while (cursor != null && cursor.moveToNext())
                into.add(cursor.getLong(0));
        } finally
        {
            if (cursor != null)
                cursor.close();
        }
    }
}
