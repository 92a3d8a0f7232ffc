/*
 * Keeps homeContainer narrower than part of the screen. Above screenWidth*450/640 it fixes the
 * width at screenWidth*460/640; otherwise it returns to WRAP_CONTENT.
 */
package the.nuntius.actionbar;

import android.view.ViewGroup;

import com.evberia.developmode.layout.SizeChangedListener;

final class HomeWidthSizeListener implements SizeChangedListener {
	final ActionBarView actionBarView;

	HomeWidthSizeListener(final ActionBarView actionBarView) {
		this.actionBarView = actionBarView;
	}

	@Override
	public void onWidthChanged(final int width) {
		// With screenWidth 1080, the threshold is 486000/640 = 759 and the fixed width is 776; the
		// fixed width is above the threshold, so the next callback keeps it.
		if (width > actionBarView.screenWidth * 450 / 640) {
			actionBarView.homeContainer.getLayoutParams().width = actionBarView.screenWidth * 460 / 640;
			actionBarView.homeContainer.requestLayout();
		}
		else {
			actionBarView.homeContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			actionBarView.homeContainer.requestLayout();
		}
	}
}
