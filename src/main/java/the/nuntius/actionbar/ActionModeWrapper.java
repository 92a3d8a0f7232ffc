/*
 * An ActionMode that has no menu and draws into the owner's action-bar search container.
 * setCustomView swaps the container's content for the given view and shows it. finish animates the
 * bar back from search, empties and hides the container, then calls the callback's destroy hook
 * before notifying the owner. Callbacks receive owner.actionMode. Titles and subtitles are
 * ignored.
 */
package the.nuntius.actionbar;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * ActionMode shown inside the action bar's search container.
 */
final class ActionModeWrapper extends ActionMode {

	final ActionMode.Callback callback;
	final ToolbarActivity owner;
	private View customView;

	ActionModeWrapper(ToolbarActivity owner, ActionMode.Callback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override public final void finish() {
		owner.getActionBarView().animateFromSearch();
		owner.getActionBarView().searchContainer.removeAllViews();
		owner.getActionBarView().searchContainer.setVisibility(View.GONE);
		// The callback is told of the end before the owner is, so the callback still sees the
		// owner's current mode.
		callback.onDestroyActionMode(owner.actionMode);
		owner.onActionModeFinished(owner.actionMode);
	}

	@Override public final View getCustomView() {
		return customView;
	}

	@Override public final Menu getMenu() {
		// Callbacks get no menu from this mode and must cope with null.
		return null;
	}

	@Override public final MenuInflater getMenuInflater() {
		return null;
	}

	@Override public final CharSequence getSubtitle() {
		return null;
	}

	@Override public final CharSequence getTitle() {
		return null;
	}

	@Override public final void invalidate() {
		// The menu argument is null, matching getMenu.
		callback.onPrepareActionMode(owner.actionMode, null);
	}

	@Override public final void setCustomView(View view) {
		customView = view;
		// The container is emptied first so it holds only the newest custom view.
		owner.getActionBarView().searchContainer.removeAllViews();
		owner.getActionBarView().searchContainer.placeView(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL});
		owner.getActionBarView().searchContainer.setVisibility(View.VISIBLE);
	}

	@Override public final void setSubtitle(CharSequence subtitle) {}
	@Override public final void setSubtitle(int subtitleId) {}
	@Override public final void setTitle(CharSequence title) {}
	@Override public final void setTitle(int titleId) {}

}
