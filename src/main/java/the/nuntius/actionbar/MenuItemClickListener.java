/*
 * Handles a click on an action item: it passes the item to the activity's onOptionsItemSelected,
 * then to each added fragment, whatever the activity returns.
 */
package the.nuntius.actionbar;

import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

final class MenuItemClickListener implements View.OnClickListener {
	final ToolbarActivity activity;
	final MenuItem menuItem;
	
	MenuItemClickListener(final ToolbarActivity activity, final MenuItem menuItem) {
		this.activity = activity;
		this.menuItem = menuItem;
	}
	
	@Override
	public void onClick(final View v) {
		activity.onOptionsItemSelected(menuItem);
		
		for (Fragment fragment : activity.getAddedFragments()) {
			fragment.onOptionsItemSelected(menuItem);
		}
	}
}
