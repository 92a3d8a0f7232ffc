/*
 * On each global layout pass, sizes the input dialog's root view from the activity's visible
 * window area, so the dialog's centred card sits in the space the soft keyboard leaves free.
 */
package the.nuntius.ui.dialog;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import the.nuntius.actionbar.ToolbarActivity;
import the.nuntius.util.DisplayUtils;

final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final InputDialog dialog;
	final View view;
	final ToolbarActivity activity;
	
	KeyboardLayoutListener(InputDialog dialog, View view,
			ToolbarActivity activity) {
		this.dialog = dialog;
		this.view = view;
		this.activity = activity;
	}
	
	@Override
	public final void onGlobalLayout() {
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);
		// Visible frame height rescaled by screen width to a 640 basis. For example, 1000 px
		// visible on a screen 1080 px wide gives 1000 * 640 / 1080 = 592 after integer division,
		// so the root is fixed at 628.
		final int height = (r.bottom - r.top) * 640 / DisplayUtils.getScreenWidth(activity);
		// Difference between the root view's full height and the visible frame, in raw pixels.
		final int diff = view.getRootView().getHeight() - (r.bottom - r.top);
		// a large gap between root and visible frame means the soft keyboard is shown
	    if (diff > 100)
	    	dialog.rootView.setFixedHeight(dialog.rootView, height + 36);
	    else
	    	dialog.rootView.setFixedHeight(dialog.rootView, -1);
	}
	
}
