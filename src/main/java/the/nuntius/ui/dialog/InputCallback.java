/*
 * Receives the input dialog's field text when its confirm button is tapped.
 */
package the.nuntius.ui.dialog;

public interface InputCallback {
	
	public abstract void onInput(String input);
	
}
