/*
 * Adapts a list of arbitrary items to radio-style checked rows whose padding scales from the
 * design width to the screen width.
 */
package the.nuntius.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import the.nuntius.ui.widget.ScaledAdapter;

/**
 * One row per item (its String.valueOf), for ListViewDialog; the selected row shows checked, and
 * -1 selects none.
 */
public final class ChoiceAdapter extends ScaledAdapter<Object, CheckedTextView> {

	private final int selected;

	/**
	 * The cast only widens the element type; each item is shown through String.valueOf.
	 */
	@SuppressWarnings("unchecked")
	public ChoiceAdapter(Context context, ArrayList<?> items, int selected) {
		super(context, (ArrayList<Object>) items);
		this.selected = selected;
	}

	@Override
	public final CheckedTextView createView() {
		CheckedTextView view = new CheckedTextView(context);
		// The row height of 90 is passed as raw pixels, unlike the padding below, which is scaled.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 90));
		view.setGravity(Gravity.CENTER_VERTICAL);
		// 25 design units become screen pixels with integer division; e.g. screenWidth 1080 and
		// designWidth 720 give 1080*25/720 = 37 pixels on each side.
		view.setPadding(screenWidth * 25 / designWidth, 0, screenWidth * 25 / designWidth, 0);
		view.setTextColor(0xff333333);
		view.setTextSize(17f);
		view.setCheckMarkDrawable(android.R.drawable.btn_radio);
		return view;
	}

	@Override
	public final void bindView(int position, CheckedTextView view) {
		view.setText(String.valueOf(getItem(position)));
		view.setChecked(position == selected);
	}
}
