package com.evberia.util;

import android.content.Context;

import com.evberia.developmode.CrashReportHandler;

/**
 * Facts about the installed application package.
 */
public final class AppInfo {
    private AppInfo() {
    }

    /**
     * The versionName of the package, as the crash reports give it; null if the package is not found.
     */
    public static String getVersionName(Context context) {
        // Delegates, so crash reports and every other caller show the same version string.
        return CrashReportHandler.getAppVersion(context);
    }
}
