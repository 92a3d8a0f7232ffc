/*
 * Links a check box in a CheckBoxDialog to the dialog's click listener: toggling the box stores
 * the new state on that listener, then counts as a press of the positive button.
 */
package the.nuntius.ui;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import the.nuntius.ui.dialog.CheckBoxDialog;

final class DialogCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Must be a DialogOptionListener, or the cast in onCheckedChanged throws ClassCastException.
     */
    final DialogInterface.OnClickListener clickListener;
    final CheckBoxDialog dialog;
    final ComposeMessageActivity activity;

    DialogCheckListener(ComposeMessageActivity composeMessageActivity, DialogInterface.OnClickListener onClickListener, CheckBoxDialog checkBoxDialog) {
        this.activity = composeMessageActivity;
        this.clickListener = onClickListener;
        this.dialog = checkBoxDialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((DialogOptionListener) this.clickListener).setOptionChecked(isChecked);
        // The checked state is set first so this click sees it.
        this.clickListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
