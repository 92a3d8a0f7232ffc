package com.evberia.developmode;

import android.content.DialogInterface;

/**
 * "Report" button of the crash dialog: opens the crash report e-mail with the stack trace.
 */
final class CrashReportClickListener implements DialogInterface.OnClickListener {
    final CrashDialogThread thread;
    private final String stackTrace;

    CrashReportClickListener(CrashDialogThread thread, String stackTrace) {
        this.thread = thread;
        this.stackTrace = stackTrace;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The stack trace was captured when the listener was made; the context comes from the
        // crash handler the dialog thread holds.
        CrashReportHandler.sendCrashReport(this.thread.crashHandler.context, this.stackTrace);
    }
}
