/*
 * Does the same for titleContainer as HomeWidthSizeListener does for homeContainer: above
 * screenWidth*450/640 the width is fixed at screenWidth*460/640, otherwise it is WRAP_CONTENT.
 */
package the.nuntius.actionbar;

import android.view.ViewGroup;

import com.evberia.developmode.layout.SizeChangedListener;

final class TitleWidthSizeListener implements SizeChangedListener {
	final ActionBarView actionBarView;

	TitleWidthSizeListener(final ActionBarView actionBarView) {
		this.actionBarView = actionBarView;
	}

	@Override
	public void onWidthChanged(final int width) {
		// With screenWidth 1080, a 900-wide title passes 759 and is fixed at 776; a 500-wide title
		// goes back to WRAP_CONTENT.
		if (width > actionBarView.screenWidth * 450 / 640) {
			actionBarView.titleContainer.getLayoutParams().width = actionBarView.screenWidth * 460 / 640;
			actionBarView.titleContainer.requestLayout();
		} else {
			actionBarView.titleContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			actionBarView.titleContainer.requestLayout();
		}
	}
}
