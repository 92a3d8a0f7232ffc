/*
 * Click handler for the area below the dropdown; a tap there hides the dropdown without choosing
 * anything.
 */
package the.nuntius.recipients;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final RecipientEditorView editor;

	DismissClickListener(RecipientEditorView editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View view) {
		editor.dropdownList.setVisibility(View.GONE);
	}
}
