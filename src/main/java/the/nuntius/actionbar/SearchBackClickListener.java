/*
 * Ends the current action mode through finishActionMode when the search bar's back arrow is
 * clicked.
 */
package the.nuntius.actionbar;

import android.view.View;

final class SearchBackClickListener implements View.OnClickListener {
	final ToolbarActivity activity;
	
	SearchBackClickListener(final ToolbarActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		activity.finishActionMode(activity.actionMode);
	}
}
