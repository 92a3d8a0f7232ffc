/*
 * On click, opens a new DevShowLogsDialog with its flag set to false and then dismisses the menu
 * dialog.
 */
package com.evberia.developmode;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

final class ShowApiLogcatClickListener implements View.OnClickListener {
    final DevModeController controller;
    private final Context context;
    private final Dialog dialog;

    ShowApiLogcatClickListener(DevModeController controller, Context context, Dialog dialog) {
        this.controller = controller;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The false argument is the only thing that sets this apart from ShowLogcatClickListener,
        // which passes true.
        new DevShowLogsDialog(this.context, false).show();
        this.dialog.dismiss();
    }
}
