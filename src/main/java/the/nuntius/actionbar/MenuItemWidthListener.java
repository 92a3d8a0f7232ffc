/*
 * After each layout of the overflow list, sets every row to one width: the widest row's width, but
 * never less than screenWidth*325/640.
 */
package the.nuntius.actionbar;

import android.view.View;

final class MenuItemWidthListener implements View.OnLayoutChangeListener {
	final ToolbarActivity activity;
	
	MenuItemWidthListener(final ToolbarActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
		int maxWidth = 0;
		// Each child is cast to OverflowMenuItemView; onCreatePanelMenu adds only those to this
		// list.
		for (int i = 0; i < activity.layout.overflowMenuList.getChildCount(); i++) {
			OverflowMenuItemView itemView = (OverflowMenuItemView) activity.layout.overflowMenuList.getChildAt(i);
			if (itemView.getItemWidth() > maxWidth) {
				maxWidth = itemView.getItemWidth();
			}
		}
		// With screenWidth 1080, the floor is 351000/640 = 548, so rows 400 and 500 wide both
		// become 548.
		if(maxWidth<activity.screenWidth * 325 / 640)
			maxWidth=activity.screenWidth * 325 / 640;
		
		for (int i = 0; i < activity.layout.overflowMenuList.getChildCount(); i++) {
			OverflowMenuItemView itemView = (OverflowMenuItemView) activity.layout.overflowMenuList.getChildAt(i);
			itemView.setItemWidth(maxWidth);
		}
	}
}
