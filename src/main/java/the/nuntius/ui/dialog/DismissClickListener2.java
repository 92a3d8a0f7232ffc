package the.nuntius.ui.dialog;

import android.view.View;

/**
 * Cancel handler that only dismisses.
 */
final class DismissClickListener2 implements View.OnClickListener {
	final ConfirmDialog dialog;

	DismissClickListener2(ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
