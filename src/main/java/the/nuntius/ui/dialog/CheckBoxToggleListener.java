/*
 * Flips the dialog's check box each time the attached view is tapped, so tapping the summary text
 * toggles it too.
 */
package the.nuntius.ui.dialog;

import android.view.View;

final class CheckBoxToggleListener implements View.OnClickListener {
	
	final CheckBoxDialog dialog;
	
	CheckBoxToggleListener(CheckBoxDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		dialog.checkBox.setChecked(!dialog.checkBox.isChecked());
	}

}
