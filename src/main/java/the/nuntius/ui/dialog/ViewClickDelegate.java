/*
 * Click handler for a NotificationPopup: forwards the click to the optional listener with the
 * popup's rootView as the clicked view, then dismisses the popup.
 */
package the.nuntius.ui.dialog;

import android.view.View;

final class ViewClickDelegate implements View.OnClickListener {
	final NotificationPopup popup;
	final View.OnClickListener listener;

	ViewClickDelegate(NotificationPopup dialog) {
		popup = dialog;
		listener = null;
	}

	@Override
	public final void onClick(View view) {
		if (listener != null) {
			listener.onClick(popup.rootView);
		}
		popup.dismiss();
	}

}
