/*
 * Checks each full entry against the stored PIN. A match hides the dialog and calls onVerified. A
 * miss clears the digits and, when showForgotAfterFails is set, reveals the strip from the third
 * miss on.
 */
package the.nuntius.ui.dialog;

import android.text.TextUtils;
import android.view.View;

import the.nuntius.util.AppPreferences;

final class VerifyPinListener implements PinCompleteListener {

	final VerifyPinDialog dialog;
	final VerifyPinCallback callback;
	final boolean showForgotAfterFails;

	VerifyPinListener(VerifyPinDialog dialog, VerifyPinCallback callback, boolean showForgotAfterFails) {
		this.dialog = dialog;
		this.callback = callback;
		this.showForgotAfterFails = showForgotAfterFails;
	}

	@Override
	public final void onPinComplete(String pinCode)
	{
		if (TextUtils.isEmpty(pinCode) || pinCode.length() < 4) {
		} else {
			String storedPin = AppPreferences.getString("secret_box_pin");
			// Compared ignoring case; both sides are digit strings, so this gives the same result
			// as equals here.
			if (pinCode.equalsIgnoreCase(storedPin)) {
				dialog.hide();
				if (callback != null)
					callback.onVerified();
			} else {
				dialog.clear();
				dialog.failCount = dialog.failCount + 1;
				// after three wrong attempts the retry / reset panel is shown
				if (dialog.failCount >= 3 && showForgotAfterFails)
					dialog.keypad.subpinPanel.setVisibility(View.VISIBLE);
			}
		}
	}
}
