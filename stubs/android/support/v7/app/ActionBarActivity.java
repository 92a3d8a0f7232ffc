// Stand-in for appcompat's ActionBarActivity (not served by any registry): only the members the app calls.
// The support action bar is a thin wrapper of the platform action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		final android.app.ActionBar bar = getActionBar();
		if (bar == null) {
			return null;
		}
		// Each call gives a new wrapper, unlike appcompat, which keeps and returns one action bar.
		return new ActionBar() {
			@Override
			public void hide() {
				bar.hide();
			}
		};
	}
}
