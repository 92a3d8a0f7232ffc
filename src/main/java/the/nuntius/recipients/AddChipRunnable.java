/*
 * Deferred task that appends a fresh chip with a blank hint to the editor.
 */
package the.nuntius.recipients;

final class AddChipRunnable implements Runnable {
	final RecipientEditorView editor;

	AddChipRunnable(RecipientEditorView editor) {
		this.editor = editor;
	}

	@Override
	public final void run() {
		editor.addChip(null);
	}
}
