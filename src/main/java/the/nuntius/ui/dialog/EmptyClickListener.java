/*
 * Does nothing on click. Setting it makes PatternDialogLayout clickable, so taps on the layout's
 * empty areas are consumed there.
 */
package the.nuntius.ui.dialog;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
	final PatternDialogLayout layout;

	EmptyClickListener(PatternDialogLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onClick(View view) {
	}
}
