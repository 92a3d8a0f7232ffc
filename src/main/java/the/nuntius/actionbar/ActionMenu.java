/*
 * Shows a menu as a translucent full-screen Dialog. Entries are collected with addItem, then
 * show() rebuilds one PopupItemView row per entry inside a centred vertical container, hides the
 * soft keyboard, shows the dialog and posts PopupOpenRunnable to reveal the container with a
 * scale-in. PopupLayoutListener gives every row the same width whenever the container lays out. A
 * tap on the backdrop hides the menu, and a tap on a row reports its entry and then hides it.
 */
package the.nuntius.actionbar;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.ArrayList;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.R;

/**
 * 長按的選單
 */
public final class ActionMenu extends ScaledRelativeLayout {

	/**
	 * Package-private so PopupItemClickListener can read it; when it is null, a row tap only hides
	 * the menu.
	 */
	PopupItemListener menuItemClickListener;
	/**
	 * Entries stay here across shows until clear() is called.
	 */
	private ArrayList<MenuEntry> items = new ArrayList<MenuEntry>();
	private Activity activity;
	private Animation openAnimation;
	private Dialog dialog;
	LinearLayout itemContainer;

	public ActionMenu(Activity activity) {
		super(activity);
		this.activity = activity;
		setFullScreen();
		setBackgroundColor(0xaa627387);
		setScaledPadding(this, 0, 88, 0, 0);
		
		itemContainer = (LinearLayout) placeView(new LinearLayout(activity), WRAP_CONTENT, WRAP_CONTENT, new int[]{CENTER_IN_PARENT});
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		itemContainer.setBackgroundResource(R.drawable.chat_over_long_bg);
		setScaledPadding(itemContainer, 4, 3, 4, 3);

		// Rows carry their own click listeners, so only taps on the backdrop reach this dismiss
		// listener.
		setOnClickListener(new PopupDismissListener(this));
		itemContainer.addOnLayoutChangeListener(new PopupLayoutListener(this));

		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(this);
		
		getOpenAnimation();
	}

	/**
	 * Built once and reused by every show: a 200 ms scale from 0 to full size around the
	 * container's centre.
	 */
	final Animation getOpenAnimation() {
		if(openAnimation == null){
			openAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			openAnimation.setDuration(200);
		}
		return openAnimation;
	}

	public final void addItem(MenuEntry item) {
		items.add(item);
	}

	public final void show() {
		// INVISIBLE rather than GONE, so the container is still laid out and measured for
		// PopupLayoutListener but isn't drawn until the posted runnable starts the animation.
		itemContainer.setVisibility(View.INVISIBLE);
		// The rows of an earlier show are dropped, so each entry has one row.
		itemContainer.removeAllViews();
		for(MenuEntry item: items) {
			PopupItemView itemView = (PopupItemView) placeInLinear(itemContainer, new PopupItemView(activity, item), WRAP_CONTENT, 108);
			// Every row except the last gets a visible divider, so the bottom of the list has no
			// trailing line.
			if(items.indexOf(item)!=items.size()-1)
				itemView.divider.setVisibility(View.VISIBLE);
			else
				itemView.divider.setVisibility(View.GONE);

			itemView.setOnClickListener(new PopupItemClickListener(this, item));
		}

		// With no entries the dialog is never shown.
		if (items.size() != 0) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			View focusView = activity.getCurrentFocus();
			if (focusView != null)
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			setVisibility(View.VISIBLE);
			dialog.show();
			// Posted so the reveal runs after the dialog has been shown and this view has been
			// queued for layout.
			post(new PopupOpenRunnable(this));
		}
	}

	public final void hide() {
		setVisibility(View.GONE);
		dialog.dismiss();
	}

	/**
	 * Removes both the entries and their rows; a later show() with no new entries does nothing.
	 */
	public final void clear() {
		items.clear();
		itemContainer.removeAllViews();
	}

	public final void setOnMenuItemClickListener(PopupItemListener menuItemClickListener) {
		this.menuItemClickListener = menuItemClickListener;
	}

}
