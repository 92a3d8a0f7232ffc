/*
 * Sets up the process when the app starts: it stores itself as the static instance, loads
 * preferences, config and caches, creates the shared managers, registers receivers and the crash
 * handler, starts the caller-ID SDK and then runs further setup on a background thread. The other
 * code reaches shared objects through getInstance or getContext and its getters; the telephony
 * manager, DRM client and country code are made or detected only when first asked for. Low memory
 * clears the two caches, and terminate removes the country listener that onCreate added.
 */
package the.nuntius;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.drm.DrmManagerClient;
import android.location.Country;
import android.location.CountryDetector;
import android.location.CountryListener;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.evberia.developmode.CrashReportHandler;
import com.evberia.whoscallsdk.WCApiManager;

import java.util.HashMap;

import the.nuntius.developmode.AppDevelopModeManager;
import the.nuntius.layout.LayoutManager;
import the.nuntius.transaction.MessageNotifier;
import the.nuntius.transaction.MmsSystemEventReceiver;
import the.nuntius.transaction.SmsReceiver;
import the.nuntius.ui.settings.SettingsFragment;
import the.nuntius.ui2.ContactCache;
import the.nuntius.ui2.Conversation;
import the.nuntius.util.CountryHelper;
import the.nuntius.util.AppPreferences;
import the.nuntius.util.DataManager;
import the.nuntius.util.DownloadManager;
import the.nuntius.util.PduLoader;
import the.nuntius.util.RateController;
import the.nuntius.util.ThumbnailCache;

public class MmsApp extends Application
{
    /**
     * Set at the start of onCreate and null before that.
     */
    private static MmsApp instance      = null;
    /**
     * Becomes true only after the caller-ID SDK starts without throwing.
     */
    public static boolean initialized   = false;
    private CountryDetector countryDetector;
    private CountryListener countryListener;
    private DrmManagerClient drmClient;
    private TelephonyManager telephonyManager;
    private PduLoader pduLoader;
    private ThumbnailCache thumbnailCache;
    private SearchRecentSuggestions searchSuggestions;
    /**
     * Filled by getCountryIso; null until a detection returns a country.
     */
    String countryIso;

    public static synchronized MmsApp getInstance()
    {
        return instance;
    }

    /**
     * Same object as getInstance, but returned without synchronization.
     */
    public static Context getContext()
    {
        return instance;
    }

    public final PduLoader getPduLoader()
    {
        return pduLoader;
    }

    public final ThumbnailCache getThumbnailCache()
    {
        return thumbnailCache;
    }

    public final TelephonyManager getTelephonyManager()
    {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager;
    }

    public final SearchRecentSuggestions getSearchSuggestions()
    {
        return searchSuggestions;
    }

    public final String getCountryIso()
    {
        // Only a non-null result is cached; while detection returns null, each call asks the
        // detector again.
        if (countryIso == null)
        {
            Country country = countryDetector.detectCountry();
            if (country != null)
                countryIso = country.getCountryIso();
        }
        return countryIso;
    }

    public final DrmManagerClient getDrmClient()
    {
        if (drmClient == null)
            drmClient = new DrmManagerClient(getApplicationContext());
        return drmClient;
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        LayoutManager.getInstance().onConfigurationChanged(config);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set first so the init calls below, and anything they start, can already reach the app
        // through getInstance.
        instance = this;
        AppDevelopModeManager.getInstance().init(this);
        // StrictMode logging is on only when the "Mms:strictmode" tag is loggable at DEBUG.
        if (Log.isLoggable("Mms:strictmode", Log.DEBUG))
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        countryDetector = (CountryDetector)getSystemService("country_detector");
        countryListener = new CountryDetectedListener(this);
        // Country changes are delivered on the main thread's looper.
        countryDetector.addCountryListener(countryListener, getMainLooper());
        Context context = getApplicationContext();
        pduLoader = new PduLoader(context);
        thumbnailCache = new ThumbnailCache(context);
        MmsConfig.loadConfig(this);
        ContactCache.init(this);
        DataManager.init(this);
        Conversation.init(this);
        // Each of these three singletons is replaced even if already set; a second onCreate only
        // logs a warning.
        if (DownloadManager.instance != null)
            Log.w("DownloadManager", "Already initialized.");
        DownloadManager.instance = new DownloadManager(this);
        if (RateController.instance != null)
            Log.w("RateController", "Already initialized.");
        RateController.instance = new RateController(this);
        if (LayoutManager.instance != null)
            Log.w("LayoutManager", "Already initialized.");
        LayoutManager.instance = new LayoutManager(this);
        MessageNotifier.init(this);
        SettingsFragment.setDefaultSettings(this);
        recordVersionCode();
        MmsSystemEventReceiver.register(this);
        // At every process start, an explicit broadcast goes to SmsReceiver with the
        // SEND_INACTIVE_MESSAGE action.
        sendBroadcast(new Intent("the.nuntius.transaction.SEND_INACTIVE_MESSAGE", null, this, SmsReceiver.class));
        // The crash handler is given the default handler that was in place before, and replaces
        // it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
        try
        {
            String countryCode = CountryHelper.getCountryCode();
            // The code comparison ignores case, so "TW" and "tw" both take the branch with the
            // extra config map.
            if (!TextUtils.isEmpty(countryCode) && countryCode.toLowerCase().equals("tw"))
            {
                HashMap<String, String> config = new HashMap<String, String>();
                config.put("debug_appid", "YOUR_DEBUG_APP_ID");
                WCApiManager.init(this, true, false, config);
            } else
            {
                WCApiManager.init(this, true, false);
            }
            initialized = true;
        } catch(Throwable throwable) {
            Log.e("MmsApp", "caller-ID init failed", throwable);
        }
        // The rest of the setup runs on a new thread, so onCreate returns before it ends.
        Thread initThread = new Thread(new InitMmsAppRunnable(this));
        initThread.start();
    }

    /**
     * Appends the running versionCode to VersionCodeRecord when it differs from the last one
     * there, so the device report can name the version before it.
     */
    private void recordVersionCode()
    {
        try
        {
            String current = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            String record = AppPreferences.getString("VersionCodeRecord", "");
            String[] codes = record.split(",");
            // Only the last recorded code is compared: with record "12,13" and running code 14 the
            // record becomes "12,13,14", while code 13 leaves it as it is. An empty record fails
            // the comparison and stores the current code alone.
            if (!current.equals(codes[codes.length - 1]))
                AppPreferences.putString("VersionCodeRecord", record.length() == 0 ? current : record + "," + current);
        } catch (PackageManager.NameNotFoundException e) { }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Both caches are emptied; their owners stay in place for later use.
        pduLoader.clear();
        thumbnailCache.clear();
    }

    @Override
    public void onTerminate()
    {
        countryDetector.removeCountryListener(countryListener);
    }
}
