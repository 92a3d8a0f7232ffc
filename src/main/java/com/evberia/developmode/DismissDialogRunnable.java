/*
 * Dismisses a dialog when run. This lets dismissal be posted from other code while the failures
 * below are contained.
 */
package com.evberia.developmode;

import android.app.Dialog;

final class DismissDialogRunnable implements Runnable {
    final DevModeController controller;
    private final Dialog dialog;

    DismissDialogRunnable(DevModeController controller, Dialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            this.dialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
