/*
 * Base of the PIN dialogs: key presses from its PinKeypadView reach the digits list through
 * PinKeyHandler. refreshPinDots redraws the four slots from that list and hands the joined digits
 * to completeListener, which subclasses set. show lays the keypad over the activity content and
 * hide detaches it.
 */
package the.nuntius.ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import the.nuntius.R;

public class PinEntry {

	PinCompleteListener completeListener;
	protected PinKeypadView keypad;
	private Activity activity;
	/**
	 * Digits as one-character strings, at most four, kept by PinKeyHandler.
	 */
	ArrayList<String> digits = new ArrayList<String>();

	public PinEntry(Activity activity) {
		this.activity = activity;
		keypad = new PinKeypadView(activity);
		keypad.setOnKeypadClickListener(new PinKeyHandler(this));
	}

	private void setMessage(CharSequence text, int color) {
		keypad.messageView.setText(text);
		keypad.messageView.setTextColor(color);
	}

	/**
	 * Called by PinKeyHandler after every key press, so partial PINs are reported too; the
	 * listeners in this package ignore entries shorter than four.
	 */
	final void refreshPinDots() {
		keypad.pinSlot1.setImageResource(0);
		keypad.pinSlot2.setImageResource(0);
		keypad.pinSlot3.setImageResource(0);
		keypad.pinSlot4.setImageResource(0);

		if (digits.size() == 1) {
			keypad.pinSlot1.setImageResource(R.drawable.pin_input);
		} else if (digits.size() == 2) {
			keypad.pinSlot1.setImageResource(R.drawable.pin_input);
			keypad.pinSlot2.setImageResource(R.drawable.pin_input);
		} else if (digits.size() == 3) {
			keypad.pinSlot1.setImageResource(R.drawable.pin_input);
			keypad.pinSlot2.setImageResource(R.drawable.pin_input);
			keypad.pinSlot3.setImageResource(R.drawable.pin_input);
		} else if (digits.size() == 4) {
			keypad.pinSlot1.setImageResource(R.drawable.pin_input);
			keypad.pinSlot2.setImageResource(R.drawable.pin_input);
			keypad.pinSlot3.setImageResource(R.drawable.pin_input);
			keypad.pinSlot4.setImageResource(R.drawable.pin_input);
		}

		// a full PIN is reported after the last dot has been drawn
		if (digits.size() == 4) {
			new Handler().post(new Runnable() {
				public void run() {
					completeListener.onPinComplete(getPin());
				}
			});
		} else {
			if (completeListener != null) {
				completeListener.onPinComplete(getPin());
			}
		}
	}

	public final void show() {
		keypad.setVisibility(View.VISIBLE);
		// The keypad may have only one parent, so each show needs a hide before the next one.
		activity.addContentView(keypad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public final void showMessage(int strId) {
		setMessage(activity.getResources().getString(strId), 0xffdbe9fa);
	}

	public void hide() {
		keypad.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) keypad.getParent();
		// A keypad that was never shown has no parent, so only its visibility changes.
		if (parent != null)
			parent.removeView(keypad);
	}

	public final boolean isShown() {
		return keypad != null && keypad.isShown();
	}

	public final void showMismatch() {
		setMessage(activity.getResources().getString(R.string.__set_subpin_unmatch), 0xffff8e74);
	}

	final String getPin() {
		// Joins digits in entry order, e.g. 1, 2, 3 gives "123"; an empty list gives an empty
		// string.
		String code = "";
		for (int i = 0; i < digits.size(); i++) {
			if (TextUtils.isEmpty(code)) {
				code = digits.get(i);
			} else {
				code += digits.get(i);
			}
		}
		return code;
	}

	/**
	 * Does not notify completeListener, so listeners can call it inside onPinComplete without
	 * being re-entered.
	 */
	public final void clear() {
		digits.clear();
		keypad.pinSlot1.setImageResource(0);
		keypad.pinSlot2.setImageResource(0);
		keypad.pinSlot3.setImageResource(0);
		keypad.pinSlot4.setImageResource(0);
	}
}
