/*
 * Toggles the overflow list when the overflow button is clicked, but only while
 * setOverflowButtonEnabled has left the flag true.
 */
package the.nuntius.actionbar;

import android.view.View;

final class OverflowClickListener implements View.OnClickListener {
	final ToolbarActivity activity;
	
	OverflowClickListener(final ToolbarActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		if (activity.getActionBarView().isOverflowButtonEnabled()) {
			activity.toggleOverflowMenu();
		}
	}
}
