/*
 * Callbacks that PatternSetupCallback and ResetClickListener raise on an overlay's result
 * listener.
 */
package the.nuntius.ui.dialog;

public abstract class PatternResultListener {
	public abstract void onSuccess();

	public abstract void onResult(boolean result);

	public abstract void onReset();
}
