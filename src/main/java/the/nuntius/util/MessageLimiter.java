/*
 * Enforces a per-thread message cap, with one instance for SMS and one for MMS. The cap lives in
 * default preferences under a key chosen by the kind, and falls back to an MmsConfig default.
 * trimThread lists a thread's unlocked messages newest first and deletes every row past the cap,
 * but only while auto-delete is on.
 */
package the.nuntius.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;

import the.nuntius.MmsConfig;

/**
 * Per-thread message limit for SMS or for MMS. When auto-delete is on, the oldest unlocked
 * messages of a thread beyond the limit are deleted.
 */
public final class MessageLimiter
{
    /**
     * Created lazily, one per kind; both share all code, and only the sms flag tells them apart.
     */
    private static MessageLimiter smsLimiter;
    private static MessageLimiter mmsLimiter;

    private final boolean sms;

    private MessageLimiter(boolean sms)
    {
        this.sms = sms;
    }

    public static synchronized MessageLimiter getSmsLimiter()
    {
        if (smsLimiter == null)
            smsLimiter = new MessageLimiter(true);
        return smsLimiter;
    }

    public static synchronized MessageLimiter getMmsLimiter()
    {
        if (mmsLimiter == null)
            mmsLimiter = new MessageLimiter(false);
        return mmsLimiter;
    }

    public static boolean isCheckNeeded(Context context)
    {
        // Auto-delete counts as on when the preference has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_auto_delete", true);
    }

    private String key()
    {
        return sms ? "pref_key_sms_delete_limit" : "pref_key_mms_delete_limit";
    }

    public int getLimit(Context context)
    {
        // Reading falls back to the MmsConfig default until setLimit stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key(),
                sms ? MmsConfig.getDefaultSmsMessagesPerThread() : MmsConfig.getDefaultMmsMessagesPerThread());
    }

    public void setLimit(Context context, int limit)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key(), limit).apply();
    }

    /**
     * Deletes the thread's oldest unlocked messages of this limiter's kind beyond the limit, if
     * auto-delete is on.
     */
    public void trimThread(Context context, long threadId)
    {
        // Thread ids of zero or below are ignored.
        if (!isCheckNeeded(context) || threadId <= 0)
            return;
        Uri uri = sms ? Telephony.Sms.CONTENT_URI : Telephony.Mms.CONTENT_URI;
        // Locked messages are left out of both the count and the deletion, and for MMS so are rows
        // with m_type 130.
        String selection = "thread_id=? AND locked=0" + (sms ? "" : " AND m_type<>130");
        // Sorted by date descending, so rows from position limit onward are the oldest ones past
        // the cap.
        Cursor cursor = context.getContentResolver().query(uri, new String[] {"_id"}, selection,
                new String[] {String.valueOf(threadId)}, "date DESC");
        if (cursor == null)
            return;
        try
        {
            int limit = getLimit(context);
            // Example: a limit of 3 and 5 rows moves to the fourth-newest row, and the loop
            // deletes the rows at positions 3 and 4; at 3 rows or fewer nothing is deleted.
            if (cursor.getCount() <= limit || !cursor.moveToPosition(limit))
                return;
            do
            {
                // Each row is deleted by its own id URI, one call per row.
                context.getContentResolver().delete(ContentUris.withAppendedId(uri, cursor.getLong(0)), null, null);
            } while (cursor.moveToNext());
        } finally
        {
            // Runs on every path after the null check, including the early return.
            cursor.close();
        }
    }
}
