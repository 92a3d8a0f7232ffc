/*
 * Hides the ActionMenu it was built with whenever the view it is attached to is clicked.
 */
package the.nuntius.actionbar;

import android.view.View;

final class PopupDismissListener implements View.OnClickListener {
	final ActionMenu popup;

	PopupDismissListener(ActionMenu popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View v) {
		popup.hide();
	}
}
