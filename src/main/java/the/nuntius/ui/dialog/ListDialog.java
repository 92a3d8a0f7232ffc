/*
 * Builds a dialog card that lists choices as rows in a vertical LinearLayout, each row with an
 * icon and a label. setItems turns adapter entries into ChoiceItemView rows and gives each a
 * ListItemClickListener carrying its index. ListWidthListener, attached in buildContent, evens out
 * the row widths after each layout change. buildContent must have run inside super(context) before
 * setItems, because the rows go into views it creates.
 */
package the.nuntius.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.R;
import the.nuntius.ui.adapter.ChoiceItem;
import the.nuntius.ui.adapter.ChoiceItemView;
import the.nuntius.ui.adapter.ChoiceListAdapter;
import the.nuntius.util.DisplayUtils;

public final class ListDialog extends AnimatedDialog {
	
	/**
	 * Package-private so ListWidthListener can walk its rows.
	 */
	LinearLayout itemContainer;
	private ScaledRelativeLayout listFrame;

	public ListDialog(Context context) {
		super(context);
	}
	
	public final ListDialog setItems(ChoiceListAdapter adapter,
			final DialogInterface.OnClickListener listener) {
		// Each call appends rows, and nothing here removes rows from an earlier call. An empty
		// adapter adds none, and every item must be a ChoiceItem or the casts below fail.
		for (int i=0; i< adapter.getCount(); i++) {
			final ChoiceItemView choice = (ChoiceItemView) listFrame.placeInLinear(itemContainer, new ChoiceItemView(context),
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			choice.icon.setImageResource(((ChoiceItem) adapter.getItem(i)).iconResId);
			choice.label.setText(((ChoiceItem) adapter.getItem(i)).text);
			// Only the last row drops its divider, so no line shows under the list's end.
			if (i == adapter.getCount() - 1)
				choice.setDividerVisibility(View.GONE);
			final int index = i;
			// Clicks report the row index but do not dismiss the dialog; the listener has to do
			// that if needed.
			choice.setOnClickListener(new ListItemClickListener(this, listener, index));
		}
		return this;
	}

	@Override
	protected final void buildContent(ScaledRelativeLayout layout) {
		final ScaledRelativeLayout content =(ScaledRelativeLayout) layout.placeView(
				new ScaledRelativeLayout(context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
		content.setBackgroundResource(R.drawable.chat_over_long_bg);
		content.setOnClickListener(clickListener);
		// Padding goes on the card from its parent, giving a thin inset around the list.
		layout.setScaledPadding(content, 1, 3, 1, 3);

		listFrame = content.placeView(new ScaledRelativeLayout(context),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Minimum width is 390/640 of the screen width; for example, a 1080 px screen gives 421200
		// / 640 = 658 px after integer division.
		listFrame.setMinimumWidth(DisplayUtils.getScreenWidth(context) * 390 / 640);
		
		itemContainer = (LinearLayout) listFrame.placeView(new LinearLayout(context),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		itemContainer.addOnLayoutChangeListener(new ListWidthListener(this));
	}

}
