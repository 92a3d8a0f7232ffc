/*
 * Click handler that reports onForgotRequested to the callback when one is given, then hides the
 * verify dialog in either case.
 */
package the.nuntius.ui.dialog;

import android.view.View;

final class ForgotPinClickListener implements View.OnClickListener {
	final VerifyPinDialog dialog;
	final VerifyPinCallback callback;

	ForgotPinClickListener(VerifyPinDialog dialog, VerifyPinCallback callback) {
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public final void onClick(View view) {
		if (callback != null) {
			callback.onForgotRequested();
		}
		dialog.hide();
	}
}
