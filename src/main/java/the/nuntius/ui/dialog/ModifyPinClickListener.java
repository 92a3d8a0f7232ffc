package the.nuntius.ui.dialog;

import android.view.View;

final class ModifyPinClickListener implements View.OnClickListener {
	final VerifyPinDialog dialog;
	final VerifyPinCallback callback;

	ModifyPinClickListener(VerifyPinDialog verifypindialog, VerifyPinCallback verifypincallback) {
		dialog = verifypindialog;
		callback = verifypincallback;
	}

	@Override
	public final void onClick(View view) {
		if (callback != null)
			callback.onChangeRequested();
	}
}
