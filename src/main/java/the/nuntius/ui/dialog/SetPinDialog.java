/*
 * Two-step PIN setup dialog; SetPinStepListener uses step, firstPin and confirmPin to take and
 * then confirm a PIN.
 */
package the.nuntius.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;

import the.nuntius.R;
import the.nuntius.util.AppPreferences;

public final class SetPinDialog extends PinEntry{
	private SetPinCallback callback;
	int step = 0;
	String firstPin = "";
	String confirmPin = "";

	public SetPinDialog(Activity activity, SetPinCallback callback) {
		super(activity);
		this.callback = callback;
		showMessage(R.string.__set_subpin_input);
		completeListener = new SetPinStepListener(this, callback);
	}

	@Override
	public final void hide()
	{
        super.hide();
        // A hide while no PIN is stored counts as a cancel. On success SetPinStepListener stores
        // the PIN before calling hide, and this check depends on that order.
        if ((TextUtils.isEmpty(AppPreferences.getString("secret_box_pin", null))) && (callback != null))
        	callback.onPinCancelled();
	}
}
