/*
 * Flips the overflow menu on click; onCreate attaches it to the scrim, so a tap outside the list
 * closes it.
 */
package the.nuntius.actionbar;

import android.view.View;

final class MenuToggleClickListener implements View.OnClickListener {
	final ToolbarActivity activity;
	
	MenuToggleClickListener(final ToolbarActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		activity.toggleOverflowMenu();
	}
}
