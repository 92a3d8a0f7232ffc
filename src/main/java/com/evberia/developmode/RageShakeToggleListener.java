/*
 * Links the menu's checkbox to the controller: checking it turns rage shake on, and unchecking it
 * turns it off and shows a long toast.
 */
package com.evberia.developmode;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Toast;

final class RageShakeToggleListener implements CompoundButton.OnCheckedChangeListener {
    final DevModeController controller;
    private final Context context;

    RageShakeToggleListener(DevModeController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.controller.enableRageShake();
            return;
        }
        this.controller.disableRageShake();
        // Shown only on unchecking, after rage shake is already turned off.
        Toast.makeText(this.context, "To enable RageSake, change setting in Debug Mode, please.", Toast.LENGTH_LONG).show();
    }
}
