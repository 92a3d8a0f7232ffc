/*
 * Handles a click on an overflow row. It first toggles the list, which hides it because the row
 * was tapped while showing, then sends the item to the activity and to each added fragment.
 */
package the.nuntius.actionbar;

import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

final class OverflowItemClickListener implements View.OnClickListener {
	final ToolbarActivity activity;
	final MenuItem menuItem;
	
	OverflowItemClickListener(final ToolbarActivity activity, final MenuItem menuItem) {
		this.activity = activity;
		this.menuItem = menuItem;
	}
	
	@Override
	public void onClick(final View v) {
		activity.toggleOverflowMenu();
		activity.onOptionsItemSelected(menuItem);
		
		for (Fragment fragment : activity.getAddedFragments()) {
			fragment.onOptionsItemSelected(menuItem);
		}
	}
}
