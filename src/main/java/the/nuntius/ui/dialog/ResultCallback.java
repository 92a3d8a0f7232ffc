/*
 * Callback with two outcomes: onResult carries a code and text, onCancel neither.
 */
package the.nuntius.ui.dialog;

public interface ResultCallback {
	void onResult(int result, String text);
	void onCancel();
}
