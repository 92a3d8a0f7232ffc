/*
 * onVerified follows a matching PIN; the other two follow strip-panel clicks.
 */
package the.nuntius.ui.dialog;

public interface VerifyPinCallback {
	void onVerified();
	void onForgotRequested();
	void onChangeRequested();
}
