/*
 * Continues a delayed recipient-list insertion: when run, it resumes insertRecipientAt at the
 * entry after the stored index of the same list.
 */
package the.nuntius.recipients;

import the.nuntius.ui2.RecipientList;

final class NextRecipientRunnable implements Runnable {
	final RecipientEditorView editor;
	final int index;
	final RecipientList recipients;

	NextRecipientRunnable(RecipientEditorView editor, int index, RecipientList recipients) {
		this.editor = editor;
		this.index = index;
		this.recipients = recipients;
	}

	@Override
	public final void run() {
		editor.insertRecipientAt(index + 1, recipients);
	}
}
