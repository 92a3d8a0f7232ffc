/*
 * Posted by ActionMenu.show: it makes the item container visible and starts the shared scale-in
 * animation on it.
 */
package the.nuntius.actionbar;

import android.view.View;

final class PopupOpenRunnable implements Runnable {
	final ActionMenu popup;

	PopupOpenRunnable(ActionMenu popup) {
		this.popup = popup;
	}

	@Override
	public final void run() {
		popup.itemContainer.setVisibility(View.VISIBLE);
		popup.itemContainer.startAnimation(popup.getOpenAnimation());
	}
}
