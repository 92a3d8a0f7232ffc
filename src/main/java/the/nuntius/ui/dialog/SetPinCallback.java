/*
 * onPinSet follows a stored PIN; onPinCancelled follows a hide without one.
 */
package the.nuntius.ui.dialog;

public interface SetPinCallback {
	void onPinSet();
	void onPinCancelled();
}
