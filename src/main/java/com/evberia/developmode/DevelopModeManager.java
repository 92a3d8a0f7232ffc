package com.evberia.developmode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * Base of the app's develop-mode manager: holds the application context and carries out the
 * develop-mode actions (language override, call-log dump, traffic overlay, restart).
 */
public abstract class DevelopModeManager {
    private static final String TAG = "DevelopMode";

    protected Context context;
    /**
     * Replaced on every init; DevModeController.attach compares against it to decide whether to
     * rebuild.
     */
    NetworkMonitor networkMonitor;

    public void init(Context context) {
        // The application context, so that the manager keeps no activity alive.
        this.context = context.getApplicationContext();
        this.networkMonitor = new NetworkMonitor(this.context);
    }

    public boolean isDevelopModeEnabled() {
        return ReportSettings.developModeEnabled;
    }

    /**
     * Applies the language chosen under "develop_language_preference" ("zh_TW" style, or
     * "default" for the system language) to the default locale and the app's resources.
     */
    public void changeLanguage() {
        String language = PreferenceManager.getDefaultSharedPreferences(this.context).getString("develop_language_preference", "default");
        Locale locale;
        if (language.equals("default")) {
            // The system configuration, not the app's, because the app's may already carry an
            // earlier override.
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            // "zh_TW" gives language zh and country TW; "en" gives a language-only locale; any
            // further parts are ignored.
            String[] parts = language.split("_");
            locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        Locale.setDefault(locale);
        Resources resources = this.context.getResources();
        // A copy, so the live configuration is only changed through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Writes every row of the call-log provider, one "column=value" line each, to calllog.txt in
     * the external cache directory (internal if there is none) and to the log.
     */
    public void recordCallLog(Context context) {
        File directory = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(directory, "calllog.txt");
        int rows = 0;
        Cursor cursor = null;
        FileWriter writer = null;
        try {
            // A null projection and selection mean all columns of all rows; without call-log
            // permission the SecurityException goes to the catch.
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
            writer = new FileWriter(file);
            // A null cursor still leaves an empty file and a toast with 0 rows.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StringBuilder line = new StringBuilder();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        if (i > 0) line.append(", ");
                        // A null field is written as "null".
                        line.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                    }
                    Log.d(TAG, line.toString());
                    writer.write(line.append('\n').toString());
                    rows++;
                }
            }
            Toast.makeText(context, rows + " call log rows written to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Recording the call log failed", e);
            Toast.makeText(context, "Recording the call log failed: " + e, Toast.LENGTH_LONG).show();
        } finally {
            if (cursor != null) cursor.close();
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public boolean isNetworkUsageShown() {
        return this.networkMonitor.isShown();
    }

    public void showNetworkUsage() {
        this.networkMonitor.show();
    }

    public void hideNetworkUsage() {
        this.networkMonitor.hide();
    }

    /**
     * Starts the given activity in a new task, then ends this process so that the app starts
     * again from scratch.
     */
    public void restart(Class<?> activityClass) {
        Intent intent = new Intent(this.context, activityClass);
        // NEW_TASK is required when starting from a non-activity context; CLEAR_TASK drops the
        // activities of that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.context.startActivity(intent);
        // Killed right after the start request, so the launch runs in a fresh process.
        Process.killProcess(Process.myPid());
    }
}
