/*
 * On click, opens a new DevShowLogsDialog with its flag set to true and then dismisses the menu
 * dialog.
 */
package com.evberia.developmode;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

final class ShowLogcatClickListener implements View.OnClickListener {
    final DevModeController controller;
    private final Context context;
    private final Dialog dialog;

    ShowLogcatClickListener(DevModeController controller, Context context, Dialog dialog) {
        this.controller = controller;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The true argument is the only thing that sets this apart from
        // ShowApiLogcatClickListener, which passes false.
        new DevShowLogsDialog(this.context, true).show();
        this.dialog.dismiss();
    }
}
