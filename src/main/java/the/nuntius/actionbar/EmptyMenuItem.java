/*
 * Acts as a MenuItem that carries only the home id, so title and up clicks can pass it to
 * onOptionsItemSelected the way a platform home press would. Each getter returns a fixed default,
 * and each setter ignores its argument.
 */
package the.nuntius.actionbar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

final class EmptyMenuItem implements MenuItem {

	@Override
	public char getAlphabeticShortcut() {
		return 0;
	}

	@Override
	public int getGroupId() {
		return 0;
	}

	@Override
	public Drawable getIcon() {
		// The icon, intent, title, submenu and action view getters all return null, so callers
		// must not dereference them.
		return null;
	}

	@Override
	public Intent getIntent() {
		return null;
	}

	@Override
	public int getItemId() {
		// Returns android.R.id.home, the platform id for the home and up button, so a handler that
		// switches on getItemId treats the click as home.
		return android.R.id.home;
	}
	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public char getNumericShortcut() {
		return 0;
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public SubMenu getSubMenu() {
		return null;
	}

	@Override
	public CharSequence getTitle() {
		return null;
	}

	@Override
	public CharSequence getTitleCondensed() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return false;
	}

	@Override
	public boolean isCheckable() {
		// Reports checkable, but isChecked, isEnabled and isVisible all return false, so handlers
		// that test these flags see an unchecked, disabled, hidden item.
		return true;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public MenuItem setAlphabeticShortcut(char alphaChar) {
		// Like every setter here, it returns null instead of this item, so a chained call such as
		// setTitle(...).setIcon(...) throws a NullPointerException.
		return null;
	}

	@Override
	public MenuItem setCheckable(boolean checkable) {
		return null;
	}

	@Override
	public MenuItem setChecked(boolean checked) {
		return null;
	}

	@Override
	public MenuItem setEnabled(boolean enabled) {
		return null;
	}

	@Override
	public MenuItem setIcon(Drawable icon) {
		return null;
	}

	@Override
	public MenuItem setIcon(int iconRes) {
		return null;
	}

	@Override
	public MenuItem setIntent(Intent intent) {
		return null;
	}

	@Override
	public MenuItem setNumericShortcut(char numericChar) {
		return null;
	}

	@Override
	public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
		return null;

	}

	@Override
	public MenuItem setShortcut(char numericChar, char alphaChar) {
		return null;
	}

	@Override
	public MenuItem setTitle(CharSequence title) {
		return null;
	}

	@Override
	public MenuItem setTitle(int title) {
		return null;
	}

	@Override
	public MenuItem setTitleCondensed(CharSequence title) {
		return null;
	}

	@Override
	public MenuItem setVisible(boolean visible) {
		return null;
	}

	@Override
	public boolean expandActionView() {
		return false;
	}

	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public MenuItem setOnActionExpandListener(android.view.MenuItem.OnActionExpandListener listener) {
		return null;
	}

	@Override
	public void setShowAsAction(final int actionEnum) {
		// Does nothing
	}

	@Override
	public MenuItem setShowAsActionFlags(final int actionEnum) {
		return null;
	}

	@Override
	public MenuItem setActionView(final View view) {
		return null;
	}

	@Override
	public MenuItem setActionView(final int resId) {
		return null;
	}

	@Override
	public View getActionView() {
		return null;
	}

	@Override
	public ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public MenuItem setActionProvider(ActionProvider actionProvider) {
		return null;
	}

}
