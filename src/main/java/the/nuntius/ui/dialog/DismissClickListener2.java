package the.nuntius.ui.dialog;

import android.view.View;

/**
 * Cancel handler that only dismisses.
 */
final class DismissClickListener2 implements View.OnClickListener {
	final AnimatedDialog dialog;

	DismissClickListener2(AnimatedDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
