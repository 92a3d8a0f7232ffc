/*
 * Keeps one shared controller per process that tracks the last registered activity and listens to
 * its accelerometer. On a shake, onShakeDetected saves a screenshot and a logcat dump into the
 * cache directory, then opens a dialog whose rows act on those files. The file paths and the menu
 * flag live in package fields that the menu's listeners read. register must run before a shake can
 * reach an activity, and unregister with that same activity stops listening and closes any open
 * menu.
 */
package com.evberia.developmode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Rage-shake menu: while an activity is started, shaking the device captures a screenshot and the
 * logcat, then shows the dev menu to report, share or inspect them. One controller per manager;
 * it follows the activity that registered last.
 */
public final class DevModeController {
    private static final String TAG = "DevModeController";
    /**
     * Boolean preference in the default SharedPreferences; when it has never been stored, reads
     * default to true, so rage shake starts out on.
     */
    private static final String RAGE_SHAKE_KEY = "develop_is_rage_shake_enable";
    /**
     * Shared across attach calls and replaced only when the manager or its network monitor no
     * longer matches.
     */
    private static DevModeController instance;

    private final DevelopModeManager manager;
    private final Context appContext;
    private final ShakeSensorListener shakeListener = new ShakeSensorListener(this);
    /**
     * Null between unregister and the next register; a shake in that gap does nothing.
     */
    private Activity activity;
    /**
     * Kept so unregister can close the menu of an activity that is going away.
     */
    private Dialog menuDialog;
    /**
     * Set when the menu is shown; while it is true, onShakeDetected returns at once, so a shake
     * never stacks a second menu.
     */
    boolean menuShowing = false;
    /**
     * The second path stays null until a screenshot has been rotated, and only then does the menu
     * offer it.
     */
    String firstScreenshotPath;
    String secondScreenshotPath;
    String logFilePath;
    NetworkMonitor networkMonitor;

    private DevModeController(Activity activity, DevelopModeManager manager) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.manager = manager;
        this.networkMonitor = manager.networkMonitor;
    }

    /**
     * When the controller is kept, its activity is left as it was; register is what moves it to
     * the new activity.
     */
    public static DevModeController attach(Activity activity, DevelopModeManager manager) {
        // The manager's init (once per process) makes a new network monitor; the controller
        // follows it so that the menu and the preferences toggle the same overlay.
        if (instance == null || instance.manager != manager || instance.networkMonitor != manager.networkMonitor) {
            instance = new DevModeController(activity, manager);
        }
        return instance;
    }

    /**
     * Starts listening to the accelerometer for the given activity, which the menu then shows on.
     */
    public void register(Activity activity) {
        this.activity = activity;
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Devices without an accelerometer get no listener, so shakes are never reported there.
        if (accelerometer != null) {
            sensorManager.registerListener(this.shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Stops listening and closes the menu, unless another activity has registered since (it
     * starts before this one stops).
     */
    public void unregister(Activity activity) {
        // Compared by identity: when activity B starts before A stops, A's unregister finds B
        // stored and leaves B's listener and menu alone.
        if (activity != this.activity) {
            return;
        }
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this.shakeListener);
        if (this.menuShowing && this.menuDialog != null) {
            // The closing step is posted to the main looper, so it runs on the UI thread after the
            // current call returns.
            new Handler(Looper.getMainLooper()).post(new DismissDialogRunnable(this, this.menuDialog));
        }
        // Cleared so a late sensor event cannot open a menu on the stopped activity.
        this.activity = null;
    }

    boolean isRageShakeEnabled() {
        // Both must hold: the global develop-mode switch, and the rage-shake preference, which
        // reads as true when never set.
        return this.manager.isDevelopModeEnabled()
                && PreferenceManager.getDefaultSharedPreferences(this.appContext).getBoolean(RAGE_SHAKE_KEY, true);
    }

    void enableRageShake() {
        // commit writes synchronously, so the next isRageShakeEnabled call sees the new value.
        PreferenceManager.getDefaultSharedPreferences(this.appContext).edit().putBoolean(RAGE_SHAKE_KEY, true).commit();
    }

    void disableRageShake() {
        PreferenceManager.getDefaultSharedPreferences(this.appContext).edit().putBoolean(RAGE_SHAKE_KEY, false).commit();
    }

    static void onShakeDetected(DevModeController controller) {
        Activity activity = controller.activity;
        if (controller.menuShowing || activity == null) {
            return;
        }
        // getExternalCacheDir returns null when external storage is unavailable; the internal
        // cache directory is used then.
        File directory = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        // Captured before the dialog is built, so the screenshot shows the activity without the
        // menu over it.
        controller.saveScreenshot(activity, directory);
        controller.saveLogcat(directory);

        DevMenuLayout layout = new DevMenuLayout(activity);
        layout.titleView.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " "
                + CrashReportHandler.getAppVersion(activity));
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // The checked state is set before the listener is attached, so restoring it does not fire
        // the toggle.
        layout.shakeCheckBox.setChecked(controller.isRageShakeEnabled());
        layout.shakeCheckBox.setOnCheckedChangeListener(new RageShakeToggleListener(controller, activity));
        layout.reportView.setOnClickListener(new SendReportEmailClickListener(controller, activity, dialog));
        layout.shareScreenshotView.setOnClickListener(new ShareScreenshotClickListener(controller, activity, dialog));
        layout.logcatView.setOnClickListener(new ShowLogcatClickListener(controller, activity, dialog));
        layout.apiLogcatView.setOnClickListener(new ShowApiLogcatClickListener(controller, activity, dialog));
        layout.networkMonitorView.setOnClickListener(new ToggleNetworkMonitorClickListener(controller, dialog));
        // Only after a shake that rotated an earlier screenshot does the menu get this extra row.
        if (controller.secondScreenshotPath != null) {
            layout.addTextItem("Share Second Screenshot").setOnClickListener(new ShareSecondScreenshotClickListener(controller, activity, dialog));
        }
        dialog.setOnDismissListener(new ResetFlagOnDismissListener(controller));
        // Stored and flagged before show, so unregister can close this dialog and further shakes
        // are ignored.
        controller.menuDialog = dialog;
        controller.menuShowing = true;
        dialog.show();
    }

    /**
     * For menu rows added with a Pair; no per-item data reaches the action and no row uses it.
     */
    static void performMenuAction() {
    }

    /**
     * Draws the activity's window into rage_screenshot_1.jpg; the previous one, if any, becomes
     * rage_screenshot_2.jpg (the second screenshot).
     */
    private void saveScreenshot(Activity activity, File directory) {
        View decorView = activity.getWindow().getDecorView();
        // Before the first layout the decor view has no size, and createBitmap rejects a zero
        // dimension; the shake then keeps the older screenshots.
        if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
            return;
        }
        File first = new File(directory, "rage_screenshot_1.jpg");
        File second = new File(directory, "rage_screenshot_2.jpg");
        // Rotation: on the first shake the path is null and nothing is renamed; on the second, _1
        // becomes _2, secondScreenshotPath is set, and a fresh _1 is written. If renameTo fails,
        // secondScreenshotPath keeps its earlier value.
        if (this.firstScreenshotPath != null && first.renameTo(second)) {
            this.secondScreenshotPath = second.getAbsolutePath();
        }
        // ARGB_8888 takes 4 bytes per pixel, e.g. 1080 x 1920 x 4 = 8,294,400 bytes, which recycle
        // in finally releases.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        OutputStream out = null;
        try {
            out = new FileOutputStream(first);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Reached only when the file opened, so a failed open leaves the previous path in
            // place.
            this.firstScreenshotPath = first.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Saving the screenshot failed", e);
        } finally {
            bitmap.recycle();
            closeQuietly(out);
        }
    }

    /**
     * Dumps "logcat -d -v time" into rage_logcat.txt; if logcat cannot run, the file holds the
     * error instead, so the report always has its log attachment.
     */
    private void saveLogcat(File directory) {
        File logFile = new File(directory, "rage_logcat.txt");
        // Set before writing, so the menu always has a path even when the file could not be
        // written.
        this.logFilePath = logFile.getAbsolutePath();
        OutputStream out = null;
        InputStream in = null;
        try {
            out = new FileOutputStream(logFile);
            try {
                // -d dumps the current buffer and exits, so the read loop ends at end of stream;
                // -v time adds a timestamp to each line.
                java.lang.Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
                in = process.getInputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                // The file is already open here, so the failure text goes into it in place of the
                // log.
                out.write(("Reading logcat failed: " + e + "\n").getBytes());
            }
        } catch (IOException e) {
            // Opening the file, or writing the error text into it, failed; only the log records
            // this.
            Log.e(TAG, "Saving the log failed", e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        // Null when the matching open failed; close errors are ignored because the data is already
        // written or already lost.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
