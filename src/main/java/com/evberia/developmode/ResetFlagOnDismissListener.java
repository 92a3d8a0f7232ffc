/*
 * Clears the controller's menuShowing flag on every dismissal of the dialog it is attached to,
 * whatever caused the dismissal.
 */
package com.evberia.developmode;

import android.content.DialogInterface;

final class ResetFlagOnDismissListener implements DialogInterface.OnDismissListener {
    final DevModeController controller;

    ResetFlagOnDismissListener(DevModeController controller) {
        this.controller = controller;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.controller.menuShowing = false;
    }
}
