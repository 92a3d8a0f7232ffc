package com.evberia.util;

import android.content.Context;

import java.io.File;

/**
 * Helpers for wiping the application's own data.
 */
public final class DataUtils {
    private DataUtils() {
    }

    /**
     * Empties every SharedPreferences file of the package and commits it, so that no preference
     * held in memory is written back after the data directory has been deleted.
     */
    public static void prepareForClear(Context context) {
        // The cache directory's parent is the app's data directory, where shared_prefs lives.
        File prefsDirectory = new File(context.getCacheDir().getParent(), "shared_prefs");
        String[] files = prefsDirectory.list();
        // list returns null when the directory is missing or unreadable; then nothing is cleared.
        if (files == null) {
            return;
        }
        for (String filename : files) {
            if (filename.endsWith(".xml")) {
                // "settings.xml" gives "settings", the name getSharedPreferences expects.
                String name = filename.substring(0, filename.length() - ".xml".length());
                context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
    }
}
