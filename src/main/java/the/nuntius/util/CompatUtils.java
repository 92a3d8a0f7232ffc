/*
 * Version and default-SMS-app helpers: an SDK level check, a KitKat gate that development mode can
 * force on through a preference, and a prompt asking the user to make this package the default SMS
 * app, which logs the request to Flurry.
 */
package the.nuntius.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;

import the.nuntius.MmsApp;
import the.nuntius.MmsConfig;
import the.nuntius.developmode.AppDevelopModeManager;

public final class CompatUtils
{
    public static boolean isSdkAtLeast(int sdkVersion)
    {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    public static boolean isKitKatFeatureEnabled()
    {
        // Development mode together with the test preference returns true even on older SDKs;
        // otherwise the real API level decides.
        if(AppDevelopModeManager.getInstance().isDevelopModeEnabled() && PreferenceManager
            .getDefaultSharedPreferences(MmsApp.getContext())
            .getBoolean("develop_kitkat_test_preference", false) == true)
        {
            return true;
        }

        return isSdkAtLeast(Build.VERSION_CODES.KITKAT);
    }

    public static final void promptDefaultSmsApp(Context context)
    {
        // Prompts only when this app is not yet the default and the KitKat gate passes, so on
        // older devices nothing is launched.
        if(MmsConfig.isDefaultSmsApp(context) == false &&
            CompatUtils.isKitKatFeatureEnabled() == true)
        {
            final Intent intent;

            intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
            intent.putExtra("package", "the.nuntius");
            context.startActivity(intent);

            // log
            FlurryAgent.logEvent("action_set_default");
        }
    }
}
