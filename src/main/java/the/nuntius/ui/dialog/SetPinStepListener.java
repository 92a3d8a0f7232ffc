/*
 * Drives the set-PIN steps: partial PINs are ignored, and the first full PIN is kept while the
 * keypad is cleared for confirmation. The second full PIN either stores the PIN and closes the
 * dialog or, on a mismatch, resets to step 0 with a warning.
 */
package the.nuntius.ui.dialog;

import android.text.TextUtils;

import the.nuntius.R;
import the.nuntius.util.AppPreferences;

final class SetPinStepListener implements PinCompleteListener {
	final SetPinDialog dialog;
	final SetPinCallback callback;

	SetPinStepListener(SetPinDialog dialog, SetPinCallback callback) {
		this.dialog = dialog;
		this.callback = callback;
	}

	// step 0 takes the new PIN, step 1 its confirmation
	@Override
	public final void onPinComplete(String pinCode) {
		if (TextUtils.isEmpty(pinCode) || pinCode.length() < 4) {
		} else if(dialog.step == 0) {
			dialog.firstPin = pinCode;
			dialog.showMessage(R.string.__set_subpin_confirm);
			dialog.step = 1;
			dialog.clear();
		} else if (dialog.step == 1) {
			dialog.confirmPin = pinCode;
			if (!TextUtils.equals(dialog.firstPin, dialog.confirmPin)) {
				dialog.firstPin = "";
				dialog.confirmPin = "";
				dialog.showMismatch();
				dialog.step = 0;
				dialog.clear();
			} else {
				// Stored before hide, since SetPinDialog.hide reports a cancel while no PIN is
				// stored.
				AppPreferences.putString("secret_box_pin", dialog.firstPin);
				dialog.hide();
				if (callback != null)
					callback.onPinSet();
			}
		}
	}
}
