/*
 * On a tap in the dropdown, the chosen entry's name and address become the recipient of the
 * editor's last chip. Its text becomes the name with a trailing comma, or the bare address when
 * the name is empty. The select-chip task, when set, is then posted.
 */
package the.nuntius.recipients;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.ex.chips.RecipientEntry;

final class DropdownItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final RecipientEditorView editor;

	DropdownItemClickListener(RecipientEditorView editor) {
		this.editor = editor;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecipientDropdownAdapter adapter = (RecipientDropdownAdapter) parent.getAdapter();
		String name = ((RecipientEntry) adapter.getItem(position)).getDisplayName();
		String address = ((RecipientEntry) adapter.getItem(position)).getDestination();
		editor.getCurrentRecipientChip().setRecipient(new RecipientData(name, address));
		// Emptied first so the insert at 0 leaves only the chosen text.
		editor.getCurrentRecipientChip().getEditText().setText(null);
		editor.getCurrentRecipientChip().getEditText().getText().insert(0, !TextUtils.isEmpty(name) ? name + "," : address);
		if (editor.selectChipRunnable != null) {
			(new Handler()).post(editor.selectChipRunnable);
		}

	}
}
