/*
 * Handles uncaught exceptions for the threads it is set on. If crash reports are turned off in
 * ReportSettings, it passes the exception to the handler it was given. Otherwise it turns the
 * stack trace into a string, logs it, and starts a CrashDialogThread to show a dialog.
 * sendCrashReport builds the mail intent that carries the trace, with the app label, version and
 * first trace line in the subject.
 */
package com.evberia.developmode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReportHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    /**
     * Returns the versionName of the running package, or null if the package manager cannot find
     * it; a null is printed as "null" in the subject.
     */
    public static String getAppVersion(Context context) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    // Opens a mail composer prefilled with the crash stack trace
    static void sendCrashReport(Context context, String stacktrace) {
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.EMAIL", ReportSettings.reportEmails);
        // split("\n") drops trailing empty strings, so a trace made only of newlines gives zero
        // parts and falls to the shorter subject. For "java.lang.NullPointerException\n\tat ...",
        // the subject ends in "[java.lang.NullPointerException]".
        if (stacktrace.split("\n").length > 0) {
            intent.putExtra("android.intent.extra.SUBJECT",
                    "[Crash Report][" + context.getApplicationInfo().loadLabel(context.getPackageManager()) + "]["
                    + getAppVersion(context) + "][" + stacktrace.split("\n")[0] + "]");
        } else {
            intent.putExtra("android.intent.extra.SUBJECT",
                    "[Crash Report][" + context.getApplicationInfo().loadLabel(context.getPackageManager()) + "]["
                    + getAppVersion(context) + "]");
        }
        intent.putExtra("android.intent.extra.TEXT",
                "Model: " + Build.MODEL + "\n\n\nBrand: " + Build.BRAND + "\n\n\n" + stacktrace
                + "\n\n\n**Please attach the screenshot**\nDescribe your steps:\n");
        // NEW_TASK is needed because the context given here may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public final void uncaughtException(final Thread thread, final Throwable ex) {
        if (ReportSettings.disableCrashReport) {
            // The default handler is only called on this path; when crash reports are on, it is
            // never invoked.
            this.defaultHandler.uncaughtException(thread, ex);
            return;
        }
        StringWriter stringWriter = new StringWriter();
        // printStackTrace writes the full trace, including causes, into the StringWriter so it can
        // be logged and mailed as one string.
        ex.printStackTrace(new PrintWriter(stringWriter));
        String stacktrace = stringWriter.toString();
        // Logged at error level with the package name as tag before the dialog starts, so the
        // trace is in logcat even if the dialog never shows.
        Log.e(this.context.getPackageName(), stacktrace);
        new CrashDialogThread(this, new AlertDialog.Builder(this.context), stacktrace).start();
    }
}
