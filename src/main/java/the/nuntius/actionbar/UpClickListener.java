/*
 * Does the same as the title click, for homeContainer: sends the home-id EmptyMenuItem to the
 * activity while the home button is enabled.
 */
package the.nuntius.actionbar;

import android.view.View;

final class UpClickListener implements View.OnClickListener {
	final ToolbarActivity activity;

	UpClickListener(final ToolbarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		if (activity.getActionBarView().isHomeButtonEnabled()) {
			activity.onOptionsItemSelected(new EmptyMenuItem());
		}
	}
}
