/*
 * Click handler that does nothing; setting it on a view still makes that view clickable, so the
 * view consumes its taps.
 */
package the.nuntius.ui.dialog;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
	
	final AnimatedDialog dialog;
	
	NoOpClickListener(AnimatedDialog dialog) {
		this.dialog = dialog;
	}
	
    @Override
    public final void onClick(View view) {
    	;
    }
}
