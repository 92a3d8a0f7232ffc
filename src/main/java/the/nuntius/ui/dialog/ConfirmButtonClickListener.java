/*
 * Wraps an optional click listener for a dialog button so the dialog closes after the wrapped
 * listener has run.
 */
package the.nuntius.ui.dialog;

import android.view.View;

/**
 * Calls the listener, if any, then always dismisses.
 */
final class ConfirmButtonClickListener implements View.OnClickListener {
	final AnimatedDialog dialog;
	final View.OnClickListener listener;

	ConfirmButtonClickListener(AnimatedDialog dialog, View.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onClick(View view) {
		if (listener != null) {
			listener.onClick(view);
		}
		// Dismissal comes after the listener, so the listener still sees the dialog open.
		dialog.dismiss();
	}
}
