package the.nuntius.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

/**
 * Whether MMS are fetched without a tap, and the download state of each MMS notification
 * (column st: 128 unstarted, 129 downloading, 130 transient failure, 135 permanent failure,
 * 136 pre-downloading).
 */
public final class DownloadManager
{
    /**
     * Not assigned in this class, so getInstance returns null until something sets it.
     */
    public static DownloadManager instance;

    public static final int STATE_UNSTARTED = 128;
    public static final int STATE_DOWNLOADING = 129;
    public static final int STATE_TRANSIENT_FAILURE = 130;
    public static final int STATE_PERMANENT_FAILURE = 135;

    /**
     * Cached answer, refreshed by the preference listener and by every call to isAutoDownload().
     */
    public boolean autoDownload;
    private final Context context;
    // SharedPreferences keeps its listeners weakly, so this one is held here.
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    public DownloadManager(Context context)
    {
        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
            {
                // Only these two keys can change the answer. A change in roaming state is picked
                // up only when isAutoDownload() is called.
                if ("pref_key_mms_auto_retrieval".equals(key)
                        || "pref_key_mms_retrieval_during_roaming".equals(key))
                    autoDownload = isAutoDownload(prefs);
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        autoDownload = isAutoDownload(prefs);
    }

    public static DownloadManager getInstance()
    {
        return instance;
    }

    /** Whether an MMS is fetched without a tap now: the two settings and the current roaming state. */
    public boolean isAutoDownload()
    {
        return autoDownload = isAutoDownload(PreferenceManager.getDefaultSharedPreferences(context));
    }

    private boolean isAutoDownload(SharedPreferences prefs)
    {
        // Auto-retrieval defaults to on. While roaming, it also needs the roaming setting, which
        // defaults to off.
        if (!prefs.getBoolean("pref_key_mms_auto_retrieval", true))
            return false;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return !tm.isNetworkRoaming() || prefs.getBoolean("pref_key_mms_retrieval_during_roaming", false);
    }

    /**
     * With no selection, every row the uri matches gets this value in its status column.
     */
    public void markState(Uri uri, int state)
    {
        ContentValues values = new ContentValues(1);
        values.put(Telephony.Mms.STATUS, state);
        context.getContentResolver().update(uri, values, null, null);
    }
}
