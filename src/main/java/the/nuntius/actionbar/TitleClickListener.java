/*
 * While the home button is enabled, a title click sends an EmptyMenuItem carrying
 * android.R.id.home to the activity only, not to fragments.
 */
package the.nuntius.actionbar;

import android.view.View;

final class TitleClickListener implements View.OnClickListener {
	final ToolbarActivity activity;
	
	TitleClickListener(final ToolbarActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		if (activity.getActionBarView().isHomeButtonEnabled()) {
			activity.onOptionsItemSelected(new EmptyMenuItem());
		}
	}
}
