/*
 * Launches MainActivity and reads the app's own drawn action bar: the item ids of its action
 * views, the titles of its visible overflow entries, and its unread badge. The first test also
 * walks the menu key, the overflow button and the edit action mode. The second opens the blocked
 * page with one blocked thread, and the third checks that an ActionMenu shown twice does not
 * repeat its entries. Each test assigns main before the helpers read it.
 */
package the.nuntius.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import the.nuntius.Host;
import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.provider.ThreadAttributeColumns;
import the.nuntius.ui.ConversationItem;
import the.nuntius.util.AppPreferences;

/** J4: the drawn action bar shows each page's menu, the unread badge, the overflow list and the action mode. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

	MainActivity main;

	@Before
	public void setUp() {
		Host.setUp();
		AppPreferences.putBoolean("first_install_time", false);
	}

	/**
	 * Returns the item ids in view order, so the assertions also check the order of the action
	 * items.
	 */
	List<Integer> actionItems() {
		List<Integer> ids = new ArrayList<Integer>();
		for (View v : Host.find(main.getActionBarView().actionItemContainer, ActionMenuItemView.class)) {
			ids.add(((ActionMenuItemView) v).getMenuItem().getItemId());
		}
		return ids;
	}

	/**
	 * Hidden overflow entries are left out, which lets a page list fewer titles than there are
	 * item views.
	 */
	List<String> overflowItems() {
		List<String> titles = new ArrayList<String>();
		for (View v : Host.find(main.layout.overflowMenuList, OverflowMenuItemView.class)) {
			if (v.getVisibility() == View.VISIBLE) {
				titles.add(((OverflowMenuItemView) v).getText());
			}
		}
		return titles;
	}

	/**
	 * Only a key-up event is sent, and that is enough for the activity to act on it.
	 */
	void key(int code) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void messagesMenuBadgeOverflowKeyAndActionMode() {
		Host.receive("+15551230001", "unread", 1700000000000L);
		main = Host.launch(MainActivity.class);
		assertEquals(Arrays.asList(R.id.search, R.id.action_compose_new), actionItems());
		assertEquals(Arrays.asList("Edit", "Mark all as read"), overflowItems());
		assertEquals(View.VISIBLE, main.getActionBarView().overflowButton.getVisibility());
		// With one unread conversation received, the badge shows "1" and is visible.
		assertEquals("1", main.getActionBarView().getUnreadConvCountText().getText().toString());
		assertEquals(View.VISIBLE, main.getActionBarView().getUnreadConvCountText().getVisibility());

		key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, main.layout.overflowMenuList.getVisibility());
		// Each menu key press toggles the overflow list, so a second press hides it again.
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.GONE, main.layout.overflowMenuList.getVisibility());

		main.getActionBarView().overflowButton.performClick();
		// The first overflow entry is "Edit". Tapping it closes the list and enters the action
		// mode with its search container, select-all box and delete button.
		Host.find(main.layout.overflowMenuList, OverflowMenuItemView.class).get(0).performClick();
		assertEquals(View.GONE, main.layout.overflowMenuList.getVisibility());
		assertEquals(View.VISIBLE, main.getActionBarView().searchContainer.getVisibility());
		assertTrue(main.findViewById(R.id.cb_select_all).isShown());
		assertEquals(View.VISIBLE, main.findViewById(R.id.overflow_delete).getVisibility());

		// Back leaves the action mode without finishing the activity.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, main.getActionBarView().searchContainer.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.overflow_delete).getVisibility());
		assertTrue(!main.isFinishing());
	}

	@Test
	public void blockedPageDrawsOnlyItsEditItemAndNoBadge() {
		Host.receive("+15551230001", "unread", 1700000000000L);
		Host.store("sent", "+15551230002", "blocked", 1700000100000L);
		ContentValues blocked = new ContentValues();
		blocked.put("thread_id", Host.threadOf("+15551230002"));
		// A thread_attribute row with attribute 2 for this thread is what puts the sent
		// conversation on the blocked page.
		blocked.put("attribute", 2);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ThreadAttributeColumns.CONTENT_URI, blocked);
		main = Robolectric.buildActivity(MainActivity.class,
				MainActivity.blockIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
		Host.settle();
		assertEquals(new ArrayList<Integer>(), actionItems());
		assertEquals(Arrays.asList("Edit"), overflowItems());
		List<View> rows = Host.find(main.findViewById(android.R.id.list), ConversationItem.class);
		assertEquals(1, rows.size());
		assertEquals("+15551230002", Host.text(rows.get(0), R.id.from));
		// The blocked page hides the badge even though an unread conversation exists.
		assertEquals(View.GONE, main.getActionBarView().getUnreadConvCountText().getVisibility());
	}

	/** J4: a long-press menu shown, hidden and shown again lists each entry once. */
	@Test
	public void actionMenuShownAgainListsEachEntryOnce() {
		main = Host.launch(MainActivity.class);
		ActionMenu menu = new ActionMenu(main);
		menu.addItem(new MenuEntry(4, 0, R.string.__main_list_item_read));
		menu.addItem(new MenuEntry(0, 0, R.string.__main_list_item_delete));
		// After show, hide and show again, two entries must give exactly two item views, not four.
		menu.show();
		menu.hide();
		menu.show();
		Host.settle();
		assertEquals(2, Host.find(menu, PopupItemView.class).size());
	}
}
