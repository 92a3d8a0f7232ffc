/*
 * Device-level helpers for diagnostics and phone numbers: a multi-line report of device, app
 * versions, country and settings, a cached country ISO, and normalization of phone numbers to
 * E.164 with libphonenumber. Successful normalizations are memoized in a synchronized map keyed by
 * the raw input. normalizePhoneNumber takes its default region from getCountryIso, so the first
 * country detected is used for all later parsing. A sender keyword check, an installed-package
 * check and a pixel width helper complete the class.
 */
package the.nuntius.util;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import the.nuntius.MmsApp;
import the.nuntius.device.DeviceInfo;
import the.nuntius.ui.settings.SettingsFragment;

public final class DeviceUtils
{
    /**
     * Maps raw input to its normalized form; nothing in this class removes entries, so it grows
     * with each distinct number.
     */
    private static Map<String, String> normalizedNumbers = new HashMap<>();
    private static Map<String, String> normalizedNumbersBackup = new HashMap<>();

    static
    {
        // Both maps are shared by every thread that normalizes numbers.
        normalizedNumbers = Collections.synchronizedMap(normalizedNumbers);
        normalizedNumbersBackup = Collections.synchronizedMap(normalizedNumbersBackup);
    }

    public static String getDeviceInfo()
    {
        final StringBuilder sb = new StringBuilder();
        final Context context = MmsApp.getContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        SharedPreferences sp = context.getSharedPreferences(AppPreferences.PREFS_NAME, Context.MODE_PRIVATE);
        sb.append("Device: ").append(DeviceInfo.getManufacturer() + " " +
                DeviceInfo.getModel()).append("\n");
        sb.append("Display: " + DeviceInfo.getDisplay()).append("\n");
        sb.append("The Message Version: ").append(DeviceInfo.getAppVersion(context));
        String versionCodeRecord = sp.getString("VersionCodeRecord", "");
        // VersionCodeRecord is comma-separated; scanning from the end, the last non-empty item
        // becomes curVersion and the one before it preVersion. Example: "101,102,,103" splits to
        // 101, 102, empty, 103, giving curVersion 103 and preVersion 102.
        List<String> versionCodeArray = Arrays.asList(versionCodeRecord.split(","));
        String preVersion = "";
        String curVersion = "";
        for(int i = versionCodeArray.size() - 1; i >= 0; i--)
        {
            if(!versionCodeArray.get(i).equals(""))
            {
                if(curVersion.equals(""))
                    curVersion = versionCodeArray.get(i);
                else if(preVersion.equals(""))
                {
                    preVersion = versionCodeArray.get(i);
                    break;
                }
            }
        }
        sb.append("\n").append("The Message Pre-version: ").append(preVersion);
        sb.append("\n").append("Android API: ").append(Build.VERSION.SDK_INT);
        // Locale.US keeps the uppercase mapping independent of the device language.
        sb.append("\n").append("User Country: ").append(DeviceInfo.getUserCountry(context).toUpperCase(Locale.US));
        sb.append("\n").append("Network Operator: ").append(DeviceInfo.getNetworkOperator(context));
        sb.append("\n").append("isRoaming: ")
                .append(SettingsFragment.getPreference(context, "pref_key_mms_retrieval_during_roaming"));
        return sb.toString();
    }

    // A Cache for country iso code
    private static String countryIso;
    /**
     * The ISO is computed once, from the network or else the default locale, and cached for the
     * process; later calls still fetch TelephonyManager but return the first value.
     */
    public static String getCountryIso(final Context context)
    {
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        if (countryIso == null) {
            if (tm.getNetworkCountryIso().length() > 0)
                countryIso = tm.getNetworkCountryIso().toLowerCase();
            else // no network country, fall back to the locale
                countryIso = Locale.getDefault().getCountry().toLowerCase();
        }
        return countryIso;
    }

    public static String normalizePhoneNumber(String phoneNumber, final Context context)
    {
        String normalized = "";
        // Use hash map to speed up.
        if (normalizedNumbers.containsKey(phoneNumber)) {
            normalized = normalizedNumbers.get(phoneNumber);
        } else {

            final PhoneNumberUtil mPhoneUtil = PhoneNumberUtil.getInstance();
            final Phonenumber.PhoneNumber mPhoneobj;
            try {
                // The cached country ISO, uppercased, is the default region for numbers written
                // without a leading plus, so a local number parsed with region US gets the +1
                // prefix.
                mPhoneobj = mPhoneUtil.parse(phoneNumber,
                        DeviceUtils.getCountryIso(context).toUpperCase(Locale.US));
            } catch (Exception e) {
                // Unparseable input is returned unchanged and not cached, so it is parsed again on
                // each call.
                return phoneNumber;
            }

            // only use the result if the number type is recognized
            if (!PhoneNumberUtil.PhoneNumberType.UNKNOWN.name().equals(mPhoneUtil.getNumberType(mPhoneobj).name())) {

                normalized = mPhoneUtil.format(mPhoneobj, PhoneNumberUtil.PhoneNumberFormat.E164);
                // Spaces, dashes and parentheses are stripped from the formatted result before it
                // is stored.
                normalized = normalized.replaceAll(SPACE, EMPTY);
                normalized = normalized.replaceAll(DASH, EMPTY);
                normalized = normalized.replaceAll(LEFT_BRACE, EMPTY);
                normalized = normalized.replaceAll(RIGHT_BRACE, EMPTY);

                normalizedNumbers.put(phoneNumber, normalized);
            } else {
                normalized = phoneNumber;
            }
        }

        return normalized;
    }

    /**
     * True when the sender contains "bank" or "card" in any case, or either of two Korean keywords
     * matched exactly; a null sender throws NullPointerException.
     */
    public static boolean isBankOrCardSender(String sender)
    {
        if (sender.toLowerCase().contains("bank")  ||
                sender.toLowerCase().contains("card") ||
                sender.contains("카드") ||
                sender.contains("은행")) {
            return true;
        }

        return false;
    }

    static final String SPACE = " ";
    static final String DASH = "-";
    /**
     * These are regex patterns for replaceAll, so the parentheses must be escaped.
     */
    static final String LEFT_BRACE = "\\(";
    static final String RIGHT_BRACE = "\\)";
    static final String EMPTY = "";

    public static boolean isCallerIdInstalled(Context context)
    {
        // Presence is tested by looking up the package; NameNotFoundException means it is not
        // installed.
        boolean isInstalled = true;
        final PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo("evberia.callgogolook2", PackageManager.GET_ACTIVITIES);
        } catch (final PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    public static int getCallerIdWidth(Context context)
    {
        // Converts 200 dp to pixels rounded to nearest: density 2.0 gives 400.5, truncated to 400;
        // density 2.625 gives 525.5, truncated to 525.
        return (int)(context.getResources().getDisplayMetrics().density * 200 + 0.5f);
    }
}
