/*
 * Deferred task that re-checks row wrapping for the editor's last chip after each text edit.
 */
package the.nuntius.recipients;

final class ReflowRunnable implements Runnable {
	final RecipientEditorView editor;

	ReflowRunnable(RecipientEditorView editor) {
		this.editor = editor;
	}

	@Override
	public final void run() {
		editor.reflowCurrentChip();
	}
}
