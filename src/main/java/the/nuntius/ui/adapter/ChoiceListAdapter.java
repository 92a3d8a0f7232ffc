/*
 * Binds ChoiceItem entries to ChoiceItemView rows: each row gets the item's icon resource and
 * text.
 */
package the.nuntius.ui.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import the.nuntius.ui.widget.ScaledAdapter;

/**
 * The entries of a ListDialog, shown as ChoiceItemView rows.
 */
public final class ChoiceListAdapter extends ScaledAdapter<ChoiceItem, ChoiceItemView> {

	public ChoiceListAdapter(Context context, List<ChoiceItem> items) {
		// Copies the items into a new list, so later changes to the caller's list do not reach the
		// adapter.
		super(context, new ArrayList<ChoiceItem>(items));
	}

	@Override
	public final ChoiceItemView createView() {
		return new ChoiceItemView(context);
	}

	@Override
	public final void bindView(int position, ChoiceItemView view) {
		ChoiceItem item = getItem(position);
		view.icon.setImageResource(item.iconResId);
		view.label.setText(item.text);
		// The last row hides its divider, so no line is drawn under the final entry.
		view.setDividerVisibility(position == getCount() - 1 ? android.view.View.GONE : android.view.View.VISIBLE);
	}
}
