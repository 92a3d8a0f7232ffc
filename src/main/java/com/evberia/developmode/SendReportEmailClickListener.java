/*
 * On click, builds a SEND_MULTIPLE email intent addressed to ReportSettings.reportEmails, with a
 * subject built from the app label, device model and manufacturer. It attaches the log file and
 * any screenshots the controller has recorded, starts the mail activity and dismisses the dialog.
 * It reads the three paths from the controller at click time, so they reflect the latest capture.
 */
package com.evberia.developmode;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

final class SendReportEmailClickListener implements View.OnClickListener {
    final DevModeController controller;
    private final Context context;
    private final Dialog dialog;

    SendReportEmailClickListener(DevModeController controller, Context context, Dialog dialog) {
        this.controller = controller;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        File firstScreenshotFile = null;
        // A null screenshot path means no screenshot, and that file is left out of the
        // attachments.
        if (this.controller.firstScreenshotPath != null) {
            firstScreenshotFile = new File(this.controller.firstScreenshotPath);
        }

        // The log file is always attached; logFilePath must be non-null, since new File(null)
        // throws NullPointerException.
        File logFile = new File(this.controller.logFilePath);

        File secondScreenshotFile = null;
        if (this.controller.secondScreenshotPath != null) {
            secondScreenshotFile = new File(this.controller.secondScreenshotPath);
        }

        Intent mailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
        // The wildcard type lets the images and the text log travel in one intent.
        mailIntent.setType("*/*");
        mailIntent.putExtra("android.intent.extra.EMAIL", ReportSettings.reportEmails);
        mailIntent.putExtra("android.intent.extra.SUBJECT",
                "[Rage Report][" + this.context.getApplicationInfo().loadLabel(this.context.getPackageManager()) + "][" + Build.MODEL + " - " + Build.MANUFACTURER + "]");

        // Attachment order is first screenshot, log, second screenshot; with both screenshot paths
        // null the list holds just the log URI.
        ArrayList<Uri> filesAttached = new ArrayList<>();
        if (firstScreenshotFile != null) {
            filesAttached.add(Uri.parse("file://" + firstScreenshotFile.getAbsolutePath()));
        }
        filesAttached.add(Uri.parse("file://" + logFile.getAbsolutePath()));
        if (secondScreenshotFile != null) {
            filesAttached.add(Uri.parse("file://" + secondScreenshotFile.getAbsolutePath()));
        }
        mailIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", filesAttached);

        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
        mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(mailIntent);
        // Runs after startActivity, so the menu closes once the mail app has been asked to open.
        this.dialog.dismiss();
    }
}
