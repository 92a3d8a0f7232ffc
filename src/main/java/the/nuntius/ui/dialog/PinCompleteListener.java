/*
 * Receives the digits entered so far after every keypad change, full or not.
 */
package the.nuntius.ui.dialog;

public interface PinCompleteListener {
	void onPinComplete(String pinCode);
}
