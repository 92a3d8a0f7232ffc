/*
 * Builds a dialog row from scaled layout helpers: an inner container holding a square icon and a
 * single-line label to its right, with a one-pixel divider under the container that spans its left
 * and right edges. ChoiceListAdapter fills the icon and label and hides the divider on the last
 * row. The width accessors let rows be measured and then given one common width.
 */
package the.nuntius.ui.adapter;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.ui.widget.EdgeMatchImageView;
import the.nuntius.ui.widget.SizeFitTextView;

/**
 * One row of a ListDialog: icon, label and a divider below.
 */
public final class ChoiceItemView extends ScaledRelativeLayout {

	public final ImageView icon;
	public final TextView label;
	private final View divider;
	private final ScaledRelativeLayout container;

	public ChoiceItemView(Context context) {
		super(context);
		container = placeView(new ScaledRelativeLayout(context), WRAP_CONTENT, 105);
		// The minimum width is 360/640 of the screen width; e.g. 720*360/640 = 405 pixels on a
		// 720-pixel screen.
		container.setMinimumWidth(screenWidth * 360 / 640);
		setScaledPadding(container, 17, 0, 35, 0);

		icon = container.placeView(new EdgeMatchImageView(getContext()), 50, 50, new int[]{CENTER_VERTICAL});

		SizeFitTextView title = container.placeView(new SizeFitTextView(getContext()), WRAP_CONTENT, WRAP_CONTENT,
				new int[]{CENTER_VERTICAL}, icon, new int[]{RIGHT_OF});
		title.setTextColor(0xff333333);
		title.setTextSize(17f);
		title.setSingleLine(true);
		setScaledMargins(title, 25, 0, 0, 0);
		setScaledPadding(title, 0, 0, 0, 2);
		label = title;

		// The divider is placed in the outer layout, below the container and aligned to its edges,
		// so it follows the container's width.
		divider = placeView(new View(getContext()), WRAP_CONTENT, 1, container, new int[]{BELOW, ALIGN_RIGHT, ALIGN_LEFT});
		divider.setBackgroundColor(0xffdfe2e6);
	}

	public final void setDividerVisibility(int visibility) {
		divider.setVisibility(visibility);
	}

	public final int getItemWidth() {
		// getWidth is 0 until the container has been laid out, so this is only meaningful after a
		// layout pass.
		return container.getWidth();
	}

	/**
	 * Sets the row's width; ListWidthListener gives every row the width of the widest.
	 */
	public final void setItemWidth(int width) {
		// The width is written into the container's existing layout params, which exist once it
		// has been placed in the constructor.
		container.getLayoutParams().width = width;
		postInvalidate();
	}
}
