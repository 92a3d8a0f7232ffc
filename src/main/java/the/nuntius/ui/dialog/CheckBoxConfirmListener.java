/*
 * Click handler for the check-box dialog's confirm button: it reports the box's current state to
 * an optional listener, then dismisses the dialog.
 */
package the.nuntius.ui.dialog;

import android.view.View;
import android.widget.CompoundButton;

final class CheckBoxConfirmListener implements View.OnClickListener {

	final CheckBoxDialog dialog;
	final CompoundButton.OnCheckedChangeListener listener;
	
	CheckBoxConfirmListener(CheckBoxDialog dialog, CompoundButton.OnCheckedChangeListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}
	
	@Override
	public final void onClick(View view) {
		// The listener receives the CheckBox itself as the changed button; with a null listener
		// the click only dismisses.
		if (listener != null)
			listener.onCheckedChanged(dialog.checkBox, dialog.checkBox.isChecked());
		dialog.dismiss();
	}

}
