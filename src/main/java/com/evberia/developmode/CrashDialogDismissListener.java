package com.evberia.developmode;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

/**
 * Ends the crashed process once the crash dialog goes away, reported or not.
 */
final class CrashDialogDismissListener implements DialogInterface.OnDismissListener {
    final CrashDialogThread thread;

    CrashDialogDismissListener(CrashDialogThread thread) {
        this.thread = thread;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The dialog thread's looper is the current one here; quitting it lets the thread end.
        Looper.myLooper().quit();
        // Reached on every dismissal, reported or not, so the crashed process always ends here.
        Process.killProcess(Process.myPid());
    }
}
