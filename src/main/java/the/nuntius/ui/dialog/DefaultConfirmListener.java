/*
 * Default confirm-button handler set by ConfirmDialog's constructor. It only dismisses the dialog
 * it holds.
 */
package the.nuntius.ui.dialog;

import android.view.View;

final class DefaultConfirmListener implements View.OnClickListener {
	final AnimatedDialog dialog;

	DefaultConfirmListener(AnimatedDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
