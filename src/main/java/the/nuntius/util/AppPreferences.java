package the.nuntius.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import the.nuntius.MmsApp;

/**
 * The app's private preference file (secret box pattern and PIN, first-run flags, version
 * record), read through the application context on each use.
 */
public final class AppPreferences
{
    public static final String PREFS_NAME = "the.nuntius.preferences";
    public static SharedPreferences preferences;
    private static AppPreferences instance;

    public static synchronized AppPreferences getInstance()
    {
        if (instance == null)
            instance = new AppPreferences();
        return instance;
    }

    /**
     * The preference file is fetched again on every call; the public field only holds the one
     * fetched last.
     */
    private static synchronized SharedPreferences prefs()
    {
        preferences = MmsApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * Applies the country chosen in the developer dialog: CountryHelper reads COUNTRY_PREF_KEY
     * and caches its last answer.
     */
    public final void refresh()
    {
        // Cleared before the new key is written, so the next CountryHelper read cannot return the
        // old country.
        CountryHelper.cachedCountry = null;
        // This writes to the default preference file, not PREFS_NAME; with no developer choice the
        // stored value is "default".
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(MmsApp.getContext());
        defaults.edit().putString("COUNTRY_PREF_KEY",
                defaults.getString("develop_country_preference", "default")).apply();
    }

    public static String getString(String key)
    {
        return prefs().getString(key, null);
    }

    public static String getString(String key, String defValue)
    {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value)
    {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue)
    {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value)
    {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key)
    {
        prefs().edit().remove(key).apply();
    }

    /**
     * True even when an empty string is stored, unlike hasValue.
     */
    public static boolean contains(String key)
    {
        return prefs().contains(key);
    }

    /**
     * True when a non-empty string is stored under the key.
     */
    public static boolean hasValue(String key)
    {
        return !TextUtils.isEmpty(prefs().getString(key, null));
    }

    /**
     * Any non-empty string, "false" included, counts as enabled.
     */
    public static boolean isFeatureEnabled(String key)
    {
        return hasValue(key);
    }
}
