/*
 * On each layout of the ActionMenu container, finds the widest row, raises that width to at least
 * 400/640 of screenWidth, and then gives that width to every row.
 */
package the.nuntius.actionbar;

import android.view.View;

final class PopupLayoutListener implements View.OnLayoutChangeListener {
	final ActionMenu popup;

	PopupLayoutListener(ActionMenu popup) {
		this.popup = popup;
	}

	@Override
	public final void onLayoutChange(View v, int left, int top, int right, int bottom, int pleft, int ptop, int pright, int pbottom) {
		int width = 0;
		for (int i=0; i<popup.itemContainer.getChildCount(); i++) {
			PopupItemView item = (PopupItemView) popup.itemContainer.getChildAt(i);
			width = item.getItemWidth()>width? item.getItemWidth():width;
		}

		// Example: with screenWidth 720 the floor is 720*400/640 = 450, so a widest row of 380
		// makes every row 450 wide.
		width = width<popup.screenWidth*400/640? popup.screenWidth*400/640:width;
		for (int i=0; i<popup.itemContainer.getChildCount(); i++) {
			PopupItemView item = (PopupItemView) popup.itemContainer.getChildAt(i);
			item.setItemWidth(width);
		}
	}
}
