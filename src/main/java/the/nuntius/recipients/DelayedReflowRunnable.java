/*
 * Deferred task that re-checks row wrapping for the editor's last chip after a completion.
 */
package the.nuntius.recipients;

final class DelayedReflowRunnable implements Runnable {
	final RecipientEditorView editor;

	DelayedReflowRunnable(RecipientEditorView editor) {
		this.editor = editor;
	}

	@Override
	public final void run() {
		editor.reflowCurrentChip();
	}
}
