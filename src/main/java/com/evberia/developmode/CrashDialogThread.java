/*
 * Shows the crash dialog on its own thread. It prepares a Looper, adds a "Report" button and a
 * dismiss listener, and makes the window 70% opaque so it can show over other apps. It then shows
 * the dialog and blocks in Looper.loop() so that thread keeps handling the dialog's events.
 */
package com.evberia.developmode;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.view.WindowManager;

final class CrashDialogThread extends Thread {
    final CrashReportHandler crashHandler;
    private final AlertDialog.Builder builder;
    private final String stackTrace;

    CrashDialogThread(CrashReportHandler crashHandler, AlertDialog.Builder builder, String stackTrace) {
        this.crashHandler = crashHandler;
        this.builder = builder;
        this.stackTrace = stackTrace;
    }

    @Override
    public final void run() {
        // A Dialog needs a Looper on the thread that creates it, and a plain Thread has none until
        // prepare() is called.
        Looper.prepare();
        this.builder.setPositiveButton("Report", new CrashReportClickListener(this, this.stackTrace));
        AlertDialog dialog = this.builder.create();
        dialog.setOnDismissListener(new CrashDialogDismissListener(this));
        // TYPE_SYSTEM_ERROR lets the dialog show without an Activity window; this needs
        // overlay permission. From Android 8.0 apps may only use TYPE_APPLICATION_OVERLAY for that.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Alpha 0.7 draws the whole dialog window at 70% opacity.
        lp.alpha = 0.7f;
        dialog.getWindow().setAttributes(lp);
        dialog.setMessage("Unfortunately, application has stopped.\n\nPlease press \"Report\" to send crash information to developers.");
        dialog.show();
        // Blocks for the life of this thread, dispatching the dialog's click and dismiss events;
        // without it nothing on the dialog would respond.
        Looper.loop();
    }
}
