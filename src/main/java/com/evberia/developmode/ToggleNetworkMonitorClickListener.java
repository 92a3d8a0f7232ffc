/*
 * On click, flips the controller's network monitor between shown and hidden, then dismisses the
 * menu dialog.
 */
package com.evberia.developmode;

import android.app.Dialog;
import android.view.View;

final class ToggleNetworkMonitorClickListener implements View.OnClickListener {
    final DevModeController controller;
    private final Dialog dialog;

    ToggleNetworkMonitorClickListener(DevModeController controller, Dialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // isShown() is read at click time, so each click reverses whatever the monitor's state is
        // at that moment.
        if (!this.controller.networkMonitor.isShown()) {
            this.controller.networkMonitor.show();
        } else {
            this.controller.networkMonitor.hide();
        }
        this.dialog.dismiss();
    }
}
