/*
 * Click handler for the chip container; a tap on it deselects every chip in the editor.
 */
package the.nuntius.recipients;

import android.view.View;

final class EditorClickListener implements View.OnClickListener {
	final RecipientEditorView editor;

	EditorClickListener(RecipientEditorView editor) {
		this.editor = editor;
	}

	@Override
	public final void onClick(View view) {
		editor.deselectAllChips();
	}
}
