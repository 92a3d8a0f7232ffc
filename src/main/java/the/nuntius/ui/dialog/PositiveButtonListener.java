/*
 * Confirm-button handler for ConfirmDialog: reports BUTTON_POSITIVE to the optional listener and
 * then dismisses the dialog, so the listener runs before dismiss is called.
 */
package the.nuntius.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

final class PositiveButtonListener implements View.OnClickListener {
	final ConfirmDialog dialog;
	final DialogInterface.OnClickListener listener;

	PositiveButtonListener(ConfirmDialog dialog,
			DialogInterface.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onClick(View view) {
		if (listener != null) {
			listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		}
		dialog.dismiss();
	}
}
