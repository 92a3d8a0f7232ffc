/*
 * Builds a custom title bar from two rows of the same size stacked in one layout. The main bar
 * holds a home or title group on the left and menu items plus an overflow button on the right. A
 * white search bar sits over it and starts hidden. animateToSearch and animateFromSearch swap the
 * two rows with vertical slides, and setCustomView swaps the two left-hand groups, which share one
 * spot. Width listeners attached at the end of the constructor cap those groups, and the public
 * fields let ToolbarActivity wire clicks and fill menu items.
 */
package the.nuntius.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.R;
import the.nuntius.ui.widget.EdgeMatchImageView;
import the.nuntius.ui.widget.SizeFitTextView;

/**
 * Custom view that mimics an action bar: a title bar with home, title and overflow button, and a search bar that can
 * slide in over it.
 */
public final class ActionBarView extends ScaledRelativeLayout {
	/**
	 * homeButtonEnabled and overflowEnabled are read back through isHomeButtonEnabled and
	 * isOverflowButtonEnabled by the click listeners and the menu key before they act.
	 */
	private boolean homeButtonEnabled = true, homeAsUpEnabled = true, overflowEnabled = true;
	private boolean titleShown = true, homeShown = true;
	private ScaledRelativeLayout mainBar;
	/**
	 * Holds upIcon at child index 0 plus any view given to setCustomView; setCustomView hides
	 * titleContainer when it shows this one.
	 */
	public ScaledRelativeLayout homeContainer;
	private EdgeMatchImageView upIcon, logoIcon;

	public ScaledRelativeLayout titleContainer;
	private EdgeMatchImageView titleUpIcon;
	private SizeFitTextView titleText;
	private SizeFitTextView unreadConvCountText;

	private ScaledRelativeLayout overflowContainer;
	/**
	 * Stays GONE until ToolbarActivity finds a visible overflow row; its clicks and the menu key
	 * toggle the overflow list.
	 */
	public ActionMenuItemView overflowButton;
	public LinearLayout actionItemContainer;


	/**
	 * Same size and position as mainBar, and drawn over it because it is added later; the two
	 * animate methods switch between them.
	 */
	public ScaledRelativeLayout searchBar;
	public ImageView searchBackButton;
	public ScaledRelativeLayout searchContainer;

	public ActionBarView(final Context context) {
		super(context);
		initScaling();

		super.setBackgroundColor(0xFF627387);

		// MATCH_PARENT wide and 88 tall as passed to placeView; searchBar gets the same size
		// below, so the two rows overlap exactly.
		mainBar = (ScaledRelativeLayout) placeView(new ScaledRelativeLayout(context), LayoutParams.MATCH_PARENT, 88);
		{
			homeContainer = (ScaledRelativeLayout) mainBar.placeView(new ScaledRelativeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
			homeContainer.setBackgroundResource(R.drawable.button_action_bar);
			// Starts INVISIBLE rather than GONE, until setCustomView puts a view in it.
			homeContainer.setVisibility(View.INVISIBLE);
			setScaledPadding(homeContainer, 0, 0, 10, 0);
			{
				upIcon = (EdgeMatchImageView) homeContainer.placeView(new EdgeMatchImageView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						new int[]{RelativeLayout.CENTER_VERTICAL});
				upIcon.setSizeDp(19, 50);
				upIcon.setImageResource(R.drawable.titlebar_icon_previous);
				setScaledMargins(upIcon, 16, 0, 0, 0);
			}
			// Like homeContainer it has no horizontal rule, so both containers sit at the left
			// edge of mainBar in the same place.
			titleContainer = (ScaledRelativeLayout) mainBar.placeView(new ScaledRelativeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
			titleContainer.setBackgroundResource(R.drawable.button_action_bar);
			setScaledPadding(titleContainer, 0, 0, 10, 0);
			{
				// The up icon, logo, title and count are chained with RIGHT_OF, so making the up
				// icon or logo GONE moves the later views left.
				titleUpIcon = (EdgeMatchImageView) titleContainer.placeView(new EdgeMatchImageView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						new int[]{RelativeLayout.CENTER_VERTICAL});
				titleUpIcon.setSizeDp(19, 50);
				titleUpIcon.setImageResource(R.drawable.titlebar_icon_previous);
				setScaledMargins(titleUpIcon, 16, 0, 0, 0);
				logoIcon = (EdgeMatchImageView) titleContainer.placeView(new EdgeMatchImageView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						new int[]{RelativeLayout.CENTER_VERTICAL}, titleUpIcon, new int[]{RelativeLayout.RIGHT_OF});
				logoIcon.setSizeDp(28, 30);
				logoIcon.setImageResource(R.drawable.titlebar_logo_basic);
				titleText = (SizeFitTextView) titleContainer.placeView(new SizeFitTextView(context), LayoutParams.WRAP_CONTENT, 44, new int[]{RelativeLayout.CENTER_VERTICAL}, logoIcon,
						new int[]{RelativeLayout.RIGHT_OF});
				{
					titleText.setTextColor(Color.WHITE);
					// The text size is fitted to the height that placeView stored in the layout
					// params, so it follows the 44 passed above.
					titleText.setTextSizeFitPx(titleText.getLayoutParams().height);
					titleText.setGravity(Gravity.CENTER);
					titleText.setSingleLine(true);
					// Starts as the application label; ToolbarActivity.onCreate then calls
					// setTitle(null), which replaces it.
					titleText.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
					setScaledMargins(titleText, 12, 20, 0, 0);
				}
				unreadConvCountText = (SizeFitTextView) titleContainer.placeView(new SizeFitTextView(context), LayoutParams.WRAP_CONTENT, 43, new int[]{RelativeLayout.CENTER_VERTICAL}, titleText,
						new int[]{RelativeLayout.RIGHT_OF});
				{
					unreadConvCountText.setTextColor(0xFF83DCD3);
					unreadConvCountText.setTextSizeFitPx(unreadConvCountText.getLayoutParams().height);
					unreadConvCountText.setGravity(Gravity.CENTER);
					unreadConvCountText.setSingleLine(true);
					// Starts INVISIBLE with "0"; updateUnreadConvCountVisibility later switches it
					// between GONE and VISIBLE based on its text.
					unreadConvCountText.setText("0");
					unreadConvCountText.setVisibility(View.INVISIBLE);
					setScaledMargins(unreadConvCountText, 6, 21, 0, 0);
				}
			}
			// Anchored to the right edge of mainBar; inside it, the action items sit LEFT_OF the
			// overflow button.
			overflowContainer = (ScaledRelativeLayout) mainBar.placeView(new ScaledRelativeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
			{
				overflowButton = (ActionMenuItemView) overflowContainer.placeView(new ActionMenuItemView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						new int[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT});
				{
					overflowButton.getIcon().setImageResource(R.drawable.titlebar_icon_overflow);
					overflowButton.setRulesWithSize(overflowButton.icon, new int[]{RelativeLayout.CENTER_IN_PARENT});
					overflowButton.setVisibility(View.GONE);
				}
				actionItemContainer = (LinearLayout) overflowContainer.placeView(new LinearLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						new int[]{RelativeLayout.CENTER_VERTICAL}, overflowButton, new int[]{RelativeLayout.LEFT_OF});
				{
					actionItemContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				}
			}
		}
		searchBar = (ScaledRelativeLayout) placeView(new ScaledRelativeLayout(context), LayoutParams.MATCH_PARENT, 88);
		{
			searchBar.setBackgroundColor(Color.WHITE);
			searchBar.setVisibility(View.INVISIBLE);
			searchBackButton = (ImageView) searchBar.placeView(new ImageView(context), 88, 88);
			searchBackButton.setImageResource(R.drawable.search_back_btn);
			searchBackButton.setBackgroundResource(R.drawable.button_action_bar);
			setScaledPadding(searchBackButton, 28, 27, 23, 28);

			searchContainer = (ScaledRelativeLayout) searchBar.placeView(new ScaledRelativeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					new int[]{RelativeLayout.CENTER_VERTICAL}, searchBackButton, new int[]{RelativeLayout.RIGHT_OF});
			searchContainer.setBackgroundResource(R.drawable.button_action_bar);
			searchContainer.setVisibility(View.GONE);
			setScaledPadding(searchContainer, 0, 0, 10, 0);
			// A one-unit line along the bottom of the white search bar.
			View bottomBoard = searchBar.placeView(new View(context), LayoutParams.MATCH_PARENT, 1, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM});
			bottomBoard.setBackgroundColor(0xFFC0C7CF);
		}

		// Each listener pins its container to a share of the screen width when the container's
		// contents grow too wide.
		homeContainer.setOnSizedChangedListener(new HomeWidthSizeListener(this));
		titleContainer.setOnSizedChangedListener(new TitleWidthSizeListener(this));
	}

	private Animation getCloseAnimation() {
		// Slides the view up from its own position by its full height (Y from 0 to -1 relative to
		// itself) over 250 ms; each call makes a new object, so mainBar and searchBar never share
		// one animation.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
		animation.setDuration(250);
		return animation;
	}

	private Animation getOpenAnimation() {
		// The reverse of getCloseAnimation: it starts one full height above and slides down into
		// place over 250 ms.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(250);
		return animation;
	}

	/**
	 * Uses GONE, so the bar takes no space while hidden.
	 */
	public void hide() {
		setVisibility(GONE);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public boolean isHomeButtonEnabled() {
		return homeButtonEnabled;
	}

	public boolean isOverflowButtonEnabled() {
		return overflowEnabled;
	}

	public TextView getUnreadConvCountText() {
		return unreadConvCountText;
	}

	/**
	 * Hides the badge with GONE when the text is empty or exactly "0"; any other text, such as
	 * "3", makes it VISIBLE. ToolbarActivity.invalidateOptionsMenu calls this after each menu
	 * refresh.
	 */
	public void updateUnreadConvCountVisibility() {
		if (TextUtils.isEmpty(unreadConvCountText.getText().toString()) || unreadConvCountText.getText().toString().equalsIgnoreCase("0"))
			unreadConvCountText.setVisibility(View.GONE);
		else
			unreadConvCountText.setVisibility(View.VISIBLE);
	}

	/**
	 * Each slide starts before its visibility change. A parent keeps drawing a child while an
	 * animation is attached, so mainBar still slides out after it is set INVISIBLE, and searchBar
	 * slides in from one height above.
	 */
	public void animateToSearch() {
		mainBar.startAnimation(getCloseAnimation());
		mainBar.setVisibility(View.INVISIBLE);
		searchBar.startAnimation(getOpenAnimation());
		searchBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The mirror of animateToSearch: mainBar slides back down into place while searchBar slides up
	 * out of view.
	 */
	public void animateFromSearch() {
		mainBar.startAnimation(getOpenAnimation());
		mainBar.setVisibility(View.VISIBLE);
		searchBar.startAnimation(getCloseAnimation());
		searchBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setBackgroundColor(final int c) {
		super.setBackgroundColor(c);
	}

	/**
	 * This method removes what is already in the custom view section of the bar.
	 * 
	 * @param view
	 *            The view to add to the bar.
	 */
	public void setCustomView(final View view) {
		// Clear anything from before.
		if (homeContainer.getChildCount() > 1) {
			// Child 0 is upIcon, so every child from index 1 on came from an earlier call; with
			// three children, removeViews(1, 2) leaves only upIcon.
			homeContainer.removeViews(1, homeContainer.getChildCount() - 1);
		}
		// Add the new view.
		homeContainer.placeView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, upIcon, new int[]{RelativeLayout.RIGHT_OF});
		// The new view sits RIGHT_OF upIcon with an 18-unit left margin, and titleContainer
		// becomes INVISIBLE, so the two containers do not draw over each other.
		setScaledMargins(view, 18, 0, 0, 0);
		homeContainer.setVisibility(View.VISIBLE);
		titleContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Updates both up icons, because either container may be the one showing.
	 */
	public void setDisplayHomeAsUpEnabled(final boolean enabled) {
		homeAsUpEnabled = enabled;
		if (enabled) {
			upIcon.setVisibility(View.VISIBLE);
			titleUpIcon.setVisibility(View.VISIBLE);
		} else {
			upIcon.setVisibility(View.GONE);
			titleUpIcon.setVisibility(View.GONE);
		}
	}

	public void setDisplayShowHomeEnabled(final boolean enabled) {
		homeShown = enabled;
		if (enabled) {
			logoIcon.setVisibility(View.VISIBLE);
		} else {
			logoIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * GONE removes the whole title group, including its up icon, logo and unread badge.
	 */
	public void setDisplayShowTitleEnabled(final boolean enabled) {
		titleShown = enabled;
		if (enabled) {
			titleContainer.setVisibility(View.VISIBLE);
		} else {
			titleContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Both up icons get the same resource; the default arrow keeps its 16-unit left margin, and
	 * any other resource has its margins set to zero.
	 */
	public void setHomeAsUpIndicator(final int resId) {
		upIcon.setImageResource(resId);
		titleUpIcon.setImageResource(resId);
		if (resId != R.drawable.titlebar_icon_previous) {
			setScaledMargins(upIcon, 0, 0, 0, 0);
			setScaledMargins(titleUpIcon, 0, 0, 0, 0);

		}
		else {
			setScaledMargins(upIcon, 16, 0, 0, 0);
			setScaledMargins(titleUpIcon, 16, 0, 0, 0);
		}
	}

	/**
	 * Only stores the flag; TitleClickListener and UpClickListener check it before they send the
	 * home item.
	 */
	public void setHomeButtonEnabled(final boolean enabled) {
		homeButtonEnabled = enabled;
	}

	public void setIcon(final int resId) {
		logoIcon.setImageResource(resId);
	}

	/**
	 * When disabled, the button stays in place at 30% opacity and takes no clicks;
	 * OverflowClickListener and the menu key in ToolbarActivity also check the flag.
	 */
	public void setOverflowButtonEnabled(final boolean enabled) {
		overflowEnabled = enabled;
		overflowButton.setClickable(enabled);

		if (enabled) {
			overflowButton.setAlpha(1f);
		} else {
			overflowButton.setAlpha(0.3f);
		}
	}

	// TODO: Not implemented.
	public void setSubtitle(final CharSequence subtitle) {
	}

	// TODO: Not implemented.
	public void setSubtitle(final int resId) {
	}

	public void setTitle(final int resId) {
		titleText.setText(resId);
	}

	public void setTitle(final CharSequence title) {
		titleText.setText(title);
	}
	
	
}
