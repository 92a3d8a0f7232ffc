/*
 * Dismisses the dialog on click, but only while its cancelable flag is set; otherwise the tap is
 * ignored.
 */
package the.nuntius.ui.dialog;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

	final AnimatedDialog dialog;

	DismissClickListener(AnimatedDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
        if (dialog.cancelable)
        	dialog.dismiss();
	}

}
