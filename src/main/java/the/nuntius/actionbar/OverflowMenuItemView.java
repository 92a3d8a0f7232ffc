/*
 * One row of the overflow list. A fixed-height inner row, 102 high, holds a single-line label that
 * is cut with an ellipsis at the end. A one-unit divider sits under the row and is stretched to
 * the row's left and right edges. setMenuItem copies the item's title and visibility, and
 * getItemWidth and setItemWidth read and force the inner row's width so a caller can make rows
 * line up.
 */
package the.nuntius.actionbar;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.ui.widget.SizeFitTextView;

public final class OverflowMenuItemView extends ScaledRelativeLayout {
	
	private MenuItem menuItem;
	private SizeFitTextView label;
	private View divider;
	private ScaledRelativeLayout row;

	public OverflowMenuItemView(Context context) {
		super(context);
		setWrapContent();

		row = placeView(new ScaledRelativeLayout(context), WRAP_CONTENT, 102);

		label = (SizeFitTextView) row.placeView(new SizeFitTextView(context), WRAP_CONTENT, WRAP_CONTENT,
				new int[]{CENTER_VERTICAL});
		label.setTextColor(0xff333333);
		label.setTextSize(17);
		label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		label.setSingleLine(true);
		label.setEllipsize(TextUtils.TruncateAt.END);
		setScaledPadding(label, 36, 0, 45, 6);

		// Declared WRAP_CONTENT wide, but ALIGN_LEFT and ALIGN_RIGHT against the row stretch it to
		// the row's full width.
		divider = placeView(new View(getContext()), WRAP_CONTENT, 1, row, new int[]{BELOW, ALIGN_RIGHT, ALIGN_LEFT});
		divider.setBackgroundColor(0xffdfe2e6);
	}

	/**
	 * Returns 0 until the row has been laid out.
	 */
	public final int getItemWidth() {
		return row.getWidth();
	}

	public final MenuItem getMenuItem() {
		return menuItem;
	}

	public final String getText() {
		return label.getText().toString();
	}

	public final void setDividerVisibility(int visibility) {
		divider.setVisibility(visibility);
	}

	/**
	 * The row's layout params must already exist, which placeView in the constructor sets up; the
	 * next layout pass applies the new width.
	 */
	public final void setItemWidth(int width) {
		row.getLayoutParams().width = width;
		requestLayout();
	}

	public final void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
		setText(menuItem.getTitle());
		// A hidden item makes the whole row GONE, divider included.
		setVisibility(menuItem.isVisible() ? View.VISIBLE : View.GONE);
	}
	
	public final void setText(CharSequence text) {
		label.setText(text);
	}
	
	public final void setText(int id) {
		label.setText(id);
	}

}
