/*
 * Builds one ActionMenu row for a MenuEntry. A container 105 high, with a minimum width tied to
 * screen width, holds a 50 by 50 icon and a single-line title to its right. A divider under the
 * container is shown or hidden by ActionMenu. getItemWidth and setItemWidth let
 * PopupLayoutListener give every row the same width.
 */
package the.nuntius.actionbar;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.View;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.ui.widget.EdgeMatchImageView;
import the.nuntius.ui.widget.SizeFitTextView;

public final class PopupItemView extends ScaledRelativeLayout{
	
	View divider;
	private ScaledRelativeLayout container;
	
	public PopupItemView(Context context, MenuEntry item) {
		super(context);
		container = placeView(new ScaledRelativeLayout(context), WRAP_CONTENT, 105);
		// Integer arithmetic, for example screenWidth 1080 gives 1080*360/640 = 607.
		container.setMinimumWidth(screenWidth*360/640);
		setScaledPadding(container, 17, 0, 35, 0);
		
		EdgeMatchImageView icon = (EdgeMatchImageView) container.placeView(new EdgeMatchImageView(getContext()), 50, 50, new int[]{CENTER_VERTICAL});
		// An iconResId of 0 or -1 means no icon; INVISIBLE keeps the icon's space so titles start
		// at the same place in every row.
		if ((item.iconResId == 0) || (item.iconResId == -1)) {
			icon.setVisibility(View.INVISIBLE);
		} else{
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(item.iconResId);
		}
		
		SizeFitTextView title = (SizeFitTextView) container.placeView(new SizeFitTextView(getContext()), WRAP_CONTENT, WRAP_CONTENT,
            new int[]{CENTER_VERTICAL}, icon, new int[]{RIGHT_OF});
		title.setTextColor(0xff333333);
		title.setTextSize(17f);
		title.setSingleLine(true);
		// A non-null title wins; otherwise titleResId must name a string resource, or getString
		// throws.
		title.setText(item.title!=null? item.title : getContext().getString(item.titleResId));
		setScaledMargins(title, 25, 0, 0, 0);
		setScaledPadding(title, 0, 0, 0, 2);
		
		divider = placeView(new View(getContext()), WRAP_CONTENT, 1, container, new int[]{BELOW, ALIGN_RIGHT, ALIGN_LEFT});
		divider.setBackgroundColor(0xffdfe2e6);
	}
	
	public final int getItemWidth() {
		return container.getWidth();
	}

	/**
	 * Sets the container's width directly; PopupLayoutListener calls this with one common width
	 * for all rows.
	 */
	public final void setItemWidth(int width) {
		container.getLayoutParams().width = width;
		container.requestLayout();
	}
}
