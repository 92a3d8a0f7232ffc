/*
 * Click handler that dismisses the AnimatedDialog given at construction and ignores which view was
 * clicked.
 */
package the.nuntius.ui.dialog;

import android.view.View;

final class CancelButtonListener implements View.OnClickListener {
	final AnimatedDialog dialog;

	CancelButtonListener(AnimatedDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
