/*
 * Supplies a lazily loaded unknown-contact drawable and a lowercase country code for the device.
 * The code comes from a development preference when one is set, otherwise from the network country
 * ISO, falling back to the default locale. Results live in public static fields shared by all
 * callers, with no synchronization around them.
 */
package the.nuntius.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

import the.nuntius.MmsApp;
import the.nuntius.R;
import the.nuntius.developmode.AppDevelopModeManager;

public final class CountryHelper
{
	public static final Drawable getUnknownContactDrawable()
	{
		// Loaded on the first call and reused, so later calls return the same instance.
		if(contactDrawable == null)
		{
			contactDrawable = MmsApp.getContext().getResources().getDrawable(R.drawable.ic_metaphor_unknown_contact);
		}
		
		return contactDrawable;
	}	
	
	/**
	 * Loads the same resource as getUnknownContactDrawable but keeps it in its own field, so the
	 * two callers get separate cached objects.
	 */
	public static final Drawable getUnknownContactDrawableAlt()
	{
		if(contactDrawableAlt == null)
		{
			contactDrawableAlt = MmsApp.getContext().getResources().getDrawable(R.drawable.ic_metaphor_unknown_contact);
		}
		
		return contactDrawableAlt;
	}
	
	public static Drawable contactDrawable;
	public static Drawable contactDrawableAlt;

    public static boolean useSimCountry = false;
    public static String cachedCountry = null;

    private static int modeDefault = 0;
    private static int modeSim = 1;
    private static int modeNetwork = 2;
    private static int mode = modeDefault;

    public static String getCountryCode()
    {
        // In development mode a stored COUNTRY_PREF_KEY other than "default" overrides detection
        // and is returned as stored, without lowercasing or caching.
        if (AppDevelopModeManager.getInstance().isDevelopModeEnabled()) {
            final String countryCodePrefs = PreferenceManager.getDefaultSharedPreferences(MmsApp.getContext().
                    getApplicationContext()).getString("COUNTRY_PREF_KEY", "default");
            if (!countryCodePrefs.equals("default")) {
                return countryCodePrefs;
            }
        }
        String countryCode = "";
        TelephonyManager tm =
                (TelephonyManager)MmsApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // With useSimCountry true the first detected value is kept and returned on every later
        // call; otherwise the country is re-read on each call, though the result is still written
        // to cachedCountry.
        if (useSimCountry == true) {
            if (cachedCountry == null) {
                if (tm.getNetworkCountryIso().length() > 0)
                    cachedCountry = tm.getNetworkCountryIso().toLowerCase();
                else // no network country, fall back to the locale
                    cachedCountry = Locale.getDefault().getCountry().toLowerCase();
            }
        }
        else {
            if (tm.getNetworkCountryIso().length() > 0)
                cachedCountry = tm.getNetworkCountryIso().toLowerCase();
            else // no network country, fall back to the locale
                cachedCountry = Locale.getDefault().getCountry().toLowerCase();
        }
        countryCode = cachedCountry;
        return countryCode;
    }
}
