/*
 * Handles a tap on an ActionMenu row: it reports the row's entry to the menu's listener, if one is
 * set, and then hides the menu.
 */
package the.nuntius.actionbar;

import android.view.View;

final class PopupItemClickListener implements View.OnClickListener {
	final ActionMenu popup;
	final MenuEntry item;

	PopupItemClickListener(ActionMenu popup, MenuEntry item) {
		this.popup = popup;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		if(popup.menuItemClickListener!=null)
			popup.menuItemClickListener.onItemSelected(item);
		popup.hide();
	}
}
