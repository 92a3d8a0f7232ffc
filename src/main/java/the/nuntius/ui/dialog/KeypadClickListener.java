package the.nuntius.ui.dialog;

import android.view.View;

// swallows clicks so they do not reach the views below the keypad
final class KeypadClickListener implements View.OnClickListener {
	final PinKeypadView owner;

	KeypadClickListener(PinKeypadView keypad) {
		owner = keypad;
	}

	/**
	 * Left empty on purpose: setting any listener makes the view clickable, and that alone
	 * consumes the touch.
	 */
	@Override
	public final void onClick(View view) {
	}
}
