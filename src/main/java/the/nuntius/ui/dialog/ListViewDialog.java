/*
 * Dialog that shows a ListView inside a 500-wide box with the chat background, centered on screen.
 * buildContent creates the list, and setItems later fills it and routes item taps to a
 * DialogInterface listener.
 */
package the.nuntius.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evberia.developmode.layout.ScaledRelativeLayout;

import the.nuntius.R;

public final class ListViewDialog extends AnimatedDialog {
	private ListView listView;

	public ListViewDialog(Context context) {
		super(context);
	}

	/**
	 * Needs buildContent to have run, because listView is created there. Item taps report the
	 * position but leave the dialog open, so the caller's listener must dismiss it if that is
	 * wanted.
	 */
	public final ListViewDialog setItems(ListAdapter adapter,
			final DialogInterface.OnClickListener listener) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListViewItemClickListener(this, listener));
		return this;
	}

	@Override
	protected final void buildContent(ScaledRelativeLayout content) {
		ScaledRelativeLayout decorator = (ScaledRelativeLayout) content.placeView(
				new ScaledRelativeLayout(context), 500, LayoutParams.WRAP_CONTENT,
				new int[] { RelativeLayout.CENTER_IN_PARENT });
		decorator.setBackgroundResource(R.drawable.chat_over_long_bg);
		decorator.setOnClickListener(clickListener);
		content.setScaledPadding(decorator, 3, 3, 3, 3);

		listView = decorator.placeView(new ListView(context), 500, LayoutParams.WRAP_CONTENT);
	}
}
