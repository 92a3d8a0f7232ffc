/*
 * Static getters that read build fields, the package manager and the telephony service at each
 * call; nothing is cached between calls.
 */
package the.nuntius.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import the.nuntius.util.DeviceUtils;

/**
 * Device and app facts for the "contact us" report.
 */
public final class DeviceInfo
{
    public static String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public static String getModel()
    {
        return Build.MODEL;
    }

    public static String getDisplay()
    {
        return Build.DISPLAY;
    }

    public static String getAppVersion(Context context)
    {
        try
        {
            // Falls back to an empty string if the package manager does not know this package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    public static String getUserCountry(Context context)
    {
        return DeviceUtils.getCountryIso(context);
    }

    public static String getNetworkOperator(Context context)
    {
        // The name of the registered network, which may be empty when the device is not
        // registered.
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }
}
