/*
 * PIN check dialog: forgot picks the prompt and, through VerifyPinListener, whether failures
 * reveal the strip. The strip panels report forgot and change requests.
 */
package the.nuntius.ui.dialog;

import android.app.Activity;

import the.nuntius.R;

public final class VerifyPinDialog extends PinEntry {
	/**
	 * Count of wrong four-digit entries, raised by VerifyPinListener.
	 */
	int failCount = 0;

	public VerifyPinDialog(Activity activity, boolean forgot, VerifyPinCallback callback) {
		super(activity);

		if (forgot) {
			showMessage(R.string.__forgot_subpin_text_reset);
		} else {
			showMessage(R.string.__setting_secret_modify_subpin_current);
		}

		completeListener = new VerifyPinListener(this, callback, forgot);
		keypad.retryPanel.setOnClickListener(new ForgotPinClickListener(this, callback));
		keypad.initPanel.setOnClickListener(new ModifyPinClickListener(this, callback));
	}
}
