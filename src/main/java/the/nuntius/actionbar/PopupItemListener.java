/*
 * Receives the MenuEntry whose row was tapped in an ActionMenu.
 */
package the.nuntius.actionbar;

public interface PopupItemListener {
	void onItemSelected(MenuEntry item);
}
