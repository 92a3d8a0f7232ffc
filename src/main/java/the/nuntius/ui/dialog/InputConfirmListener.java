/*
 * Confirm handler for the input dialog: it passes the field's text as a String to an optional
 * callback, then dismisses. A null callback means confirm only dismisses.
 */
package the.nuntius.ui.dialog;

import android.view.View;

final class InputConfirmListener implements View.OnClickListener {

	final InputDialog dialog;
	final InputCallback callback;
	
	InputConfirmListener(InputDialog dialog, InputCallback callback) {
		this.dialog = dialog;
		this.callback = callback;
	}
	
	@Override
	public final void onClick(View view) {
		if (callback != null)
			callback.onInput(dialog.inputField.getText().toString());
		dialog.dismiss();
	}

}
