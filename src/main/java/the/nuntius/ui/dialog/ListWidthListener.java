/*
 * After each layout change of the list container, finds the widest row and sets every row to that
 * width, so all rows line up. With no rows max stays 0 and nothing is set, and every child must be
 * a ChoiceItemView or the cast fails.
 */
package the.nuntius.ui.dialog;

import android.view.View;

import the.nuntius.ui.adapter.ChoiceItemView;

final class ListWidthListener implements View.OnLayoutChangeListener {

	final ListDialog dialog;
	
	ListWidthListener(ListDialog dialog) {
		this.dialog = dialog;
	}
	
    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
	    int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int max = 0;
        for (int i=0; i < dialog.itemContainer.getChildCount(); i++) {
        	ChoiceItemView view = (ChoiceItemView) dialog.itemContainer.getChildAt(i);
        	// Keeps the running maximum; for example, row widths 120, 300 and 180 end with max
        	// 300, which the second loop applies to all three.
        	max = (view.getItemWidth() > max)?view.getItemWidth():max;
        }
        
        for (int i=0; i < dialog.itemContainer.getChildCount(); i++) {
        	ChoiceItemView view = (ChoiceItemView) dialog.itemContainer.getChildAt(i);
        	view.setItemWidth(max);
        }
    }

}
