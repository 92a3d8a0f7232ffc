/*
 * Click listener for a menu entry: it calls DevModeController.performMenuAction() statically and
 * then dismisses the menu dialog, in that order.
 */
package com.evberia.developmode;

import android.app.Dialog;
import android.util.Pair;
import android.view.View;

final class DialogActionClickListener implements View.OnClickListener {
    final DevModeController controller;
    private final Pair pair;
    private final Dialog dialog;

    DialogActionClickListener(DevModeController controller, Pair pair, Dialog dialog) {
        this.controller = controller;
        this.pair = pair;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Object first = this.pair.first;
        DevModeController.performMenuAction();
        this.dialog.dismiss();
    }
}
