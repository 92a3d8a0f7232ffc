/*
 * Applies a key press to the owner's digits, dropping the last one on back or adding up to four,
 * then redraws and reports.
 */
package the.nuntius.ui.dialog;

final class PinKeyHandler implements KeyPressListener {
	final PinEntry owner;

	PinKeyHandler(PinEntry pinEntry) {
		owner = pinEntry;
	}

	// key -1 is the back key
	@Override
	public final void onKeyPress(int key) {
		if (key == -1) {
			if (owner.digits.size() > 0)
				owner.digits.remove(owner.digits.size() - 1);
			owner.refreshPinDots();
		} else {
			if (owner.digits.size() < 4)
				owner.digits.add(String.valueOf(key));
			owner.refreshPinDots();
		}
	}
}
