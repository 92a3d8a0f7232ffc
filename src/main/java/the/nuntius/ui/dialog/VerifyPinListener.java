package the.nuntius.ui.dialog;

import android.text.TextUtils;

import the.nuntius.util.AppPreferences;

final class VerifyPinListener implements PinCompleteListener {

	final VerifyPinDialog dialog;
	final VerifyPinCallback callback;
	final boolean showForgotAfterFails;

	VerifyPinListener(VerifyPinDialog verifypindialog, VerifyPinCallback verifypincallback, boolean flag) {
		dialog = verifypindialog;
		callback = verifypincallback;
		showForgotAfterFails = flag;
	}

	@Override
	public final void onPinComplete(String pinCode)
	{
		if (TextUtils.isEmpty(pinCode) || pinCode.length() < 4) {
		} else {
			String certainPin = AppPreferences.getString("secret_box_pin");
			if (pinCode.equalsIgnoreCase(certainPin)) {
				dialog.hide();
				if (callback != null)
					callback.onVerified();
			} else {
				dialog.clear();
				dialog.failCount = dialog.failCount + 1;
				// after three wrong attempts the retry / reset panel is shown
				if (dialog.failCount >= 3 && showForgotAfterFails)
					dialog.keypad.subpinPanel.setVisibility(0);
				if (callback != null) {
					VerifyPinCallback verifyPinCallback = callback;
				}
			}
		}
	}
}
