/*
 * Builds an ActionBarLayout in onCreate and routes everything through it. Content goes into its
 * content container, the title goes to the ActionBarView, and the options menu is drawn as action
 * item views and overflow rows built here. onCreatePanelMenu creates those views and indexes them
 * by item id, onPrepareOptionsMenu rebinds them to the refreshed items, and the click listeners
 * send selections back to the activity and its added fragments. Action modes are started here
 * rather than by the platform; they slide in the search bar and are kept in actionMode, so the
 * back key and the search back arrow can end them.
 */
package the.nuntius.actionbar;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.internal.view.menu.MenuItemImpl;
import com.evberia.developmode.DevModeController;
import the.nuntius.developmode.AppDevelopModeManager;
import the.nuntius.ui.settings.BaseListFragment;
import the.nuntius.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity base that replaces the platform action bar with an {@link ActionBarView}, draws the options menu itself
 * and places the content below the bar.
 */
public class ToolbarActivity extends android.support.v7.app.ActionBarActivity {

	/**
	 * Null until onCreate; getActionBarView, setTitle and invalidateOptionsMenu allow for that,
	 * but most other methods dereference it.
	 */
	public ActionBarLayout layout;
	int screenWidth;

	/**
	 * The running action mode, or null; onActionModeStarted sets it, and finishActionMode and
	 * onActionModeFinished clear it.
	 */
	ActionMode actionMode;
	/**
	 * Maps each item id to the view built for it in onCreatePanelMenu; if two items share an id,
	 * the later view replaces the earlier one in the map.
	 */
	private HashMap<Integer, ActionMenuItemView> actionItemViews = new HashMap<Integer, ActionMenuItemView>();
	private HashMap<Integer, OverflowMenuItemView> overflowItemViews = new HashMap<Integer, OverflowMenuItemView>();
	/**
	 * Holds every fragment ever attached, without duplicates; entries are never removed, so
	 * callers filter them through getAddedFragments.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void addContentView(View v, ViewGroup.LayoutParams params) {
		layout.contentContainer.addView(v, params);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int keyCode = event.getKeyCode();
		final int action = event.getAction();
		boolean handled = false;

		// The MENU key's up event toggles the overflow list only if the button is enabled, shown
		// and clickable, and is consumed either way; its down event still reaches super.
		if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
			if (getActionBarView().isOverflowButtonEnabled() && getActionBarView().overflowButton.isShown()
					&& getActionBarView().overflowButton.isClickable()) {
				toggleOverflowMenu();
			}
			handled = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP && actionMode != null) {
			// BACK up ends an open action mode and is consumed; with no mode, BACK goes to super
			// as usual.
			finishActionMode(actionMode);

			handled = true;
		}
		else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	@Deprecated
	public final android.support.v7.app.ActionBar getSupportActionBar() {
		return super.getSupportActionBar();
	}

	@Override
	@Deprecated
	public ActionBar getActionBar() {
		return super.getActionBar();
	}

	@Override
	public void invalidateOptionsMenu() {
		super.invalidateOptionsMenu();

		// getActionBarView returns null when this runs before onCreate has built layout.
		if (getActionBarView() != null) {
			getActionBarView().updateUnreadConvCountVisibility();
		}
	}

	public final void toggleOverflowMenu() {
		// The scrim and list always change together, and the list's current isShown state decides
		// which way.
		if (layout.overflowMenuList.isShown()) {
			layout.overflowScrim.setVisibility(View.GONE);
			layout.overflowMenuList.setVisibility(View.GONE);
		}
		else {
			layout.overflowScrim.setVisibility(View.VISIBLE);
			layout.overflowMenuList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttachFragment(Fragment f) {
		super.onAttachFragment(f);
		if (!fragments.contains(f)) {
			fragments.add(f);
		}
	}

	public final List<Fragment> getAddedFragments() {
		// Builds a new list on each call, so callers loop over a snapshot rather than the live
		// field.
		ArrayList<Fragment> added = new ArrayList<Fragment>();
		for (Fragment f : fragments) {
			if (f.isAdded()) {
				added.add(f);
			}
		}
		return added;
	}

	public final ActionBarView getActionBarView() {
		return layout == null ? null : layout.actionBarView;
	}

	public final void finishActionMode(ActionMode mode) {
		// The notify call is static and runs once per added BaseListFragment; with two such
		// fragments it fires twice before mode.finish().
		for (Fragment frag : getAddedFragments()) {
			if (frag instanceof BaseListFragment) {
				BaseListFragment.notifyActionModeClosing();
			}
		}
		mode.finish();
		actionMode = null;
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
		actionMode = null;

		for (Fragment frag : getAddedFragments()) {
			if (frag instanceof BaseListFragment) {
				BaseListFragment.notifyActionModeFinished();
			}
		}
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
		actionMode = mode;

		for (Fragment frag : getAddedFragments()) {
			if (frag instanceof BaseListFragment) {
				BaseListFragment.notifyActionModeStarted();
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// screenWidth is read before the layout is built; MenuItemWidthListener later uses it for
		// the row width floor.
		screenWidth = DisplayUtils.getScreenWidth(this);
		layout = new ActionBarLayout(this);

		// calls super instead of overridden
		super.setContentView(layout);

		// layout exists at this point, so this clears the ActionBarView title and replaces the
		// application label it started with.
		setTitle(null);
		setTitleColor(Color.WHITE);

		// The support action bar is hidden so that only ActionBarView shows.
		if (super.getSupportActionBar() != null) {
			super.getSupportActionBar().hide();
		}


		// Title and home clicks send the home item, the overflow button and the scrim toggle the
		// list, the list evens out its row widths on layout, and the search back arrow ends the
		// action mode.
		layout.actionBarView.titleContainer.setOnClickListener(new TitleClickListener(this));
		layout.actionBarView.homeContainer.setOnClickListener(new UpClickListener(this));

		getActionBarView().overflowButton.setOnClickListener(new OverflowClickListener(this));
		layout.overflowScrim.setOnClickListener(new MenuToggleClickListener(this));
		layout.overflowMenuList.addOnLayoutChangeListener(new MenuItemWidthListener(this));
		layout.actionBarView.searchBackButton.setOnClickListener(new SearchBackClickListener(this));
	}

	@Override
	public boolean onCreatePanelMenu(final int featureId, final Menu menu) {
		// super runs first, so the menu is filled before the views are rebuilt from it.
		final boolean wasAbleToCreate = super.onCreatePanelMenu(featureId, menu);
		boolean created = false;
		// All earlier item views and map entries are dropped, so each call rebuilds the bar from
		// scratch.
		actionItemViews.clear();
		overflowItemViews.clear();

		getActionBarView().overflowButton.setVisibility(View.GONE);
		getActionBarView().actionItemContainer.removeAllViews();
		layout.overflowMenuList.removeAllViews();
		layout.overflowMenuList.setVisibility(View.GONE);

		if (menu.size() != 0) {
			for (int i = 0; i < menu.size(); i++) {
				final MenuItem item = menu.getItem(i);
				// Casts to the internal MenuItemImpl, so every item must be one; items that
				// require an action button go in the bar, and the rest go in the overflow list.
				if (((MenuItemImpl) item).requiresActionButton()) {
					final ActionMenuItemView view = (ActionMenuItemView) layout.placeInLinear(getActionBarView().actionItemContainer, new ActionMenuItemView(this), ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					view.setMenuItem(item);
					actionItemViews.put(item.getItemId(), view);
					view.setOnClickListener(new MenuItemClickListener(this, item));
				}
				else {
					final OverflowMenuItemView overflowItemView = (OverflowMenuItemView) layout.placeInLinear(layout.overflowMenuList, new OverflowMenuItemView(this), ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					overflowItemView.setMenuItem(item);
					overflowItemViews.put(item.getItemId(), overflowItemView);
					overflowItemView.setOnClickListener(new OverflowItemClickListener(this, item));
				}

			}

			// Finds the last overflow row that setMenuItem left VISIBLE; if there is one, the
			// overflow button appears and that row loses its divider. With rows visible, gone,
			// visible, the third row is picked.
			final int count = layout.overflowMenuList.getChildCount();
			OverflowMenuItemView lastVisibleItemView = null;
			for (int i = 0; i < count; i++) {
				final OverflowMenuItemView itemView = (OverflowMenuItemView) layout.overflowMenuList.getChildAt(i);
				if (itemView.getVisibility() == View.VISIBLE) {
					lastVisibleItemView = itemView;
				}
			}

			if (lastVisibleItemView != null) {
				getActionBarView().overflowButton.setVisibility(View.VISIBLE);
				lastVisibleItemView.setDividerVisibility(View.GONE);
			}
			// An empty menu returns false, whatever super returned.
			created = wasAbleToCreate;
		}
		return created;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		final boolean ret = super.onPrepareOptionsMenu(menu);

		// The button and the list are hidden first; the button comes back below only if a visible
		// row remains.
		getActionBarView().overflowButton.setVisibility(View.GONE);
		layout.overflowMenuList.setVisibility(View.GONE);

		// Rebinds only the views created in onCreatePanelMenu, matched by item id; an item whose
		// id is not in the maps gets no view.
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			final ActionMenuItemView actionItemView = actionItemViews.get(item.getItemId());
			if (actionItemView != null) {
				actionItemView.setMenuItem(item);
			}
			final OverflowMenuItemView overflowItemView = overflowItemViews.get(item.getItemId());
			if (overflowItemView != null) {
				overflowItemView.setMenuItem(item);
			}
		}
		final int count = layout.overflowMenuList.getChildCount();
		OverflowMenuItemView lastVisibleItemView = null;
		for (int i = 0; i < count; i++) {
			final OverflowMenuItemView itemView = (OverflowMenuItemView) layout.overflowMenuList.getChildAt(i);
			if (itemView.getVisibility() == View.VISIBLE) {
				lastVisibleItemView = itemView;
			}
		}

		if (lastVisibleItemView != null) {
			getActionBarView().overflowButton.setVisibility(View.VISIBLE);
			lastVisibleItemView.setDividerVisibility(View.GONE);
		}

		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Ensures the menu is not left open when the activity comes back to the foreground.
		layout.overflowScrim.setVisibility(View.GONE);
		layout.overflowMenuList.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so registration spans the time the
		// activity is visible.
		DevModeController.attach(this, AppDevelopModeManager.getInstance()).register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		DevModeController.attach(this, AppDevelopModeManager.getInstance()).unregister(this);
	}

	// Accessors
	public final View getContentContainer() {
		return layout.contentContainer;
	}

	@Override
	public void setContentView(int layoutResId) {
		// Replaces any earlier content rather than adding to it.
		layout.contentContainer.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layoutResId, null);
        // Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT
        // RelativeLayout params are set before the view is added.
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.contentContainer.addView(v);
	}

	@Override
	public void setContentView(View view) {
		// Unlike the resource variant, the view keeps whatever layout params it already has.
		layout.contentContainer.removeAllViews();
		layout.contentContainer.addView(view);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Before onCreate builds layout, this falls back to the platform title.
		if (getActionBarView() == null) {
			super.setTitle(title);
		}
		else {
			getActionBarView().setTitle(title);
		}
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		// The platform action mode is not started. The search bar slides in, the callback is
		// wrapped in ActionModeWrapper, and its create and prepare methods get a null Menu with
		// their results unchecked before onActionModeStarted records the mode.
		getActionBarView().animateToSearch();
		actionMode = new ActionModeWrapper(this, callback);
		callback.onCreateActionMode(actionMode, null);
		callback.onPrepareActionMode(actionMode, null);
		onActionModeStarted(actionMode);

		return actionMode;
	}

}
