/*
 * Refreshes the editor's dropdown from a filter adapter: each change copies the adapter's items
 * into matchingContacts, the list the dropdown adapter was built with, marks the entries already
 * entered, resets the selection and hides the list when nothing matched.
 */
package the.nuntius.recipients;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.ex.chips.RecipientEntry;

final class AdapterDataObserver extends DataSetObserver {
	final RecipientEditorView editor;
	final BaseAdapter adapter;

	AdapterDataObserver(RecipientEditorView editor, BaseAdapter adapter) {
		this.editor = editor;
		this.adapter = adapter;
	}

	@Override
	public final void onChanged() {
		// Cleared first so matches from an earlier query never linger.
		editor.matchingContacts.clear();

		for (int i = 0; i < adapter.getCount(); ++i) {
			RecipientEntry contact = (RecipientEntry) adapter.getItem(i);
			editor.matchingContacts.add(contact);
		}

		((RecipientDropdownAdapter) editor.dropdownList.getAdapter()).setCheckedAddresses(editor.getNumbers());
		((RecipientDropdownAdapter) editor.dropdownList.getAdapter()).notifyDataSetChanged();
		editor.dropdownList.setSelection(0);
		if (editor.matchingContacts.size() == 0) {
			editor.dropdownList.setVisibility(View.GONE);
		} else {
			editor.dropdownList.setVisibility(View.VISIBLE);
		}

	}
}
