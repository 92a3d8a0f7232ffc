/*
 * Reset handler for a PatternOverlay: hides the overlay first, then calls onReset on its result
 * listener if one is set.
 */
package the.nuntius.ui.dialog;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final PatternOverlay dialog;

	ResetClickListener(PatternOverlay dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.hide();
		if (dialog.resultListener != null) {
			dialog.resultListener.onReset();
		}
	}
}
