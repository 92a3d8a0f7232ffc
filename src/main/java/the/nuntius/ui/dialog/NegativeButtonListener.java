/*
 * Cancel-button handler for ConfirmDialog: reports BUTTON_NEGATIVE to the optional listener and
 * then dismisses the dialog, so the listener runs before dismiss is called.
 */
package the.nuntius.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

final class NegativeButtonListener implements View.OnClickListener {
	final ConfirmDialog dialog;
	final DialogInterface.OnClickListener listener;

	NegativeButtonListener(ConfirmDialog dialog,
			DialogInterface.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onClick(View view) {
		if (listener != null) {
			listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		}
		dialog.dismiss();
	}
}
