/*
 * An action-bar button that shows one 88 by 88 icon centred inside it. setMenuItem copies the
 * item's icon and hides the whole button while the item is not visible. Changes made to the
 * MenuItem afterwards don't show until setMenuItem is called again.
 */
package the.nuntius.actionbar;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.R;
import the.nuntius.ui.widget.EdgeMatchImageView;

public final class ActionMenuItemView extends ScaledRelativeLayout {
	
	private MenuItem menuItem;
	EdgeMatchImageView icon;

	public ActionMenuItemView(Context context) {
		super(context);
		setWrapContent();

		setScaledPadding(this, 0, 0, 0, 0);
		setBackgroundResource(R.drawable.button_action_bar);

		icon = (EdgeMatchImageView) placeView(new EdgeMatchImageView(context), 88, 88, new int[]{CENTER_IN_PARENT});
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setScaledPadding(icon, 0, 0, 0, 0);
	}

	public final ImageView getIcon() {
		return icon;
	}

	public final MenuItem getMenuItem() {
		return menuItem;
	}

	public final void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
		// menuItem must not be null; a null icon from the item leaves the ImageView without an
		// image.
		getIcon().setImageDrawable(menuItem.getIcon());
		// GONE takes the button out of layout instead of leaving an empty gap.
		setVisibility(menuItem.isVisible() ? View.VISIBLE : View.GONE);
	}

}
