package the.nuntius.ui.dialog;

import android.view.View;

/**
 * Default confirm handler that only dismisses.
 */
final class ConfirmClickListener2 implements View.OnClickListener {
	final AnimatedDialog dialog;

	ConfirmClickListener2(AnimatedDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
