/*
 * Receives one key from the keypad touch handler: 0 to 9, or -1 for back.
 */
package the.nuntius.ui.dialog;

public interface KeyPressListener {
	void onKeyPress(int key);
}
