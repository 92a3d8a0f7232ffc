package the.nuntius.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import the.nuntius.Host;
import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.actionbar.PopupItemView;
import the.nuntius.ui.drawer.MenuItemView;
import the.nuntius.provider.ThreadAttributeColumns;
import the.nuntius.util.AppPreferences;

/** The conversation list as a user runs it: rows, tap, long-press menu, mark read, delete, pages, banner. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

	MainActivity main;
	ConversationFragment fragment;

	@Before
	public void setUp() {
		Host.setUp();
		AppPreferences.putBoolean("first_install_time", false);
	}

	static android.content.ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	void launch() {
		main = Host.launch(MainActivity.class);
		fragment = (ConversationFragment) main.getSupportFragmentManager().findFragmentById(R.id.conversation_main_layout);
	}

	ListView list() {
		return fragment.getListView();
	}

	List<View> rows() {
		// Settling before the layout lets the adapter's data arrive; settling after lets rows
		// bound during layout finish.
		Host.settle();
		list().measure(0, 0);
		// Without a measure and layout the ListView creates no child views; 4000 px is tall enough
		// to hold every row these tests create.
		list().layout(0, 0, 480, 4000);
		Host.settle();
		return Host.find(list(), ConversationItem.class);
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (View row : rows()) {
			names.add(Host.text(row, R.id.from));
		}
		return names;
	}

	void tap(View row) {
		list().performItemClick(row, list().getPositionForView(row), 0);
		Host.settle();
	}

	/** Long-presses the row and picks the menu entry with this title. */
	void longPress(View row, int title) {
		list().getOnItemLongClickListener().onItemLongClick(list(), row, list().getPositionForView(row), 0);
		for (View entry : Host.find(fragment.longPressMenu, PopupItemView.class)) {
			for (View text : Host.find(entry, TextView.class)) {
				if (((TextView) text).getText().toString().equals(main.getString(title))) {
					entry.performClick();
					Host.settle();
					return;
				}
			}
		}
		// Fails the test when the long-press menu lacks the entry, so a missing option never
		// passes unnoticed.
		throw new AssertionError("no entry " + main.getString(title));
	}

	/** The contacts provider knows +15551230001 as Alice Smith (contact 7, no photo). */
	static void aliceIsAContact() {
		RoboCursor contact = new RoboCursor();
		contact.setColumnNames(asList("_id", "display_name", "photo_id"));
		contact.setResults(new Object[][] {{7L, "Alice Smith", 0L}});
		// Registered for this one number's filter URI only; lookups of other numbers get no cursor
		// and those rows show the number.
		shadowOf(resolver()).setCursor(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode("+15551230001")), contact);
	}

	/** Clicks the last view showing this text (the button, below a title) in the latest dialog. */
	void click(int text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View button = null;
		// The title can show the same text as the button, so the last match is kept; with no match
		// the click throws a NullPointerException.
		for (View view : Host.find(dialog.getWindow().getDecorView(), TextView.class)) {
			if (((TextView) view).getText().toString().equals(main.getString(text))) {
				button = view;
			}
		}
		button.performClick();
		Host.settle();
	}

	static void lock(String body) {
		ContentValues values = new ContentValues();
		values.put("locked", 1);
		// Locks every SMS whose body matches exactly, so each body used here is unique.
		resolver().update(Telephony.Sms.CONTENT_URI, values, "body=?", new String[] {body});
	}

	/** J5: a contact shows its name and initial, other threads their number; each status icon shows. */
	@Test
	public void rowsShowContactsSnippetsDatesAndStatusIcons() {
		aliceIsAContact();
		Host.receive("+15551230001", "Hello from Alice", 1700000000000L);
		Host.store("sent", "+15551230002", "sent", 1700000100000L);
		Host.store("failed", "+15551230003", "not sent", 1700000200000L);
		Host.store("sent", "+15551230004", "sent", 1700000300000L);
		Host.store("draft", "+15551230004", "half written", 1700000400000L);
		ContentValues mms = new ContentValues();
		mms.put("thread_id", Host.threadOf("+15551230002"));
		// MMS dates are stored in seconds, SMS dates in milliseconds; this value is scaled to stay
		// the latest date of all.
		mms.put("date", 1700000500L);
		mms.put("m_type", 132);
		// Read, so the attachment row shows no unread mark and takes the read variant of the photo
		// icon.
		mms.put("read", 1);
		Uri pdu = resolver().insert(Telephony.Mms.CONTENT_URI, mms);
		ContentValues part = new ContentValues();
		part.put("ct", "image/png");
		resolver().insert(Uri.withAppendedPath(pdu, "part"), part);
		launch();
		// Loading is over: its overlay is gone, though the list's empty panel was hidden by then.
		assertEquals(View.GONE, fragment.loadingOverlay.getVisibility());

		List<View> rows = rows();
		assertEquals(4, rows.size());
		// Threads sort newest first: the MMS date is in seconds (1700000500 s = 1700000500000 ms),
		// so thread 0002 leads, then 0004 (draft at ...400000), 0003 (...200000) and Alice
		// (...000000).
		View attachment = rows.get(0), draft = rows.get(1), error = rows.get(2), alice = rows.get(3);
		assertEquals("Alice Smith", Host.text(alice, R.id.from));
		assertEquals("A", Host.text(alice, R.id.tv_avatar));
		assertEquals(View.VISIBLE, alice.findViewById(R.id.tv_avatar).getVisibility());
		assertEquals("Hello from Alice", Host.text(alice, R.id.snipper));
		assertFalse(Host.text(alice, R.id.date).isEmpty());
		assertEquals(View.VISIBLE, alice.findViewById(R.id.iv_unread).getVisibility());
		assertEquals("+15551230003", Host.text(error, R.id.from));
		assertEquals(View.VISIBLE, error.findViewById(R.id.error).getVisibility());
		assertEquals(View.GONE, error.findViewById(R.id.iv_unread).getVisibility());
		assertEquals(View.VISIBLE, draft.findViewById(R.id.iv_draft).getVisibility());
		ImageView mmsIcon = (ImageView) attachment.findViewById(R.id.iv_attachment);
		assertEquals(View.VISIBLE, mmsIcon.getVisibility());
		assertEquals(R.drawable.list_icon_mms_photo_read, shadowOf(mmsIcon.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, attachment.findViewById(R.id.iv_unread).getVisibility());
		assertEquals(View.VISIBLE, attachment.findViewById(R.id.avatar).getVisibility());
	}

	/** J6: a tap opens the thread in the compose screen; compose-new opens an empty one. */
	@Test
	public void tapOpensTheThreadAndComposeNewAnEmptyOne() {
		Host.receive("+15551230001", "Hello from Alice", 1700000000000L);
		launch();
		// No banner: with no other package set, this app is the default SMS app.
		assertNull(main.findViewById(R.id.banner_set_default_button));
		tap(rows().get(0));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ComposeMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Host.threadOf("+15551230001"), open.getLongExtra("thread_id", -1));
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, open).setup().visible().get();
		Host.settle();
		boolean shown = false;
		for (View text : Host.find(compose.getWindow().getDecorView(), TextView.class)) {
			shown |= ((TextView) text).getText().toString().contains("Hello from Alice");
		}
		assertTrue(shown);

		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_compose_new));
		Intent empty = shadowOf(main).getNextStartedActivity();
		assertEquals(ComposeMessageActivity.class.getName(), empty.getComponent().getClassName());
		assertFalse(empty.hasExtra("thread_id"));
	}

	/** J7: the long-press menu offers what fits the thread, and each entry does what it says. */
	@Test
	public void longPressEntriesDoWhatTheySay() {
		Host.receive("+15551230001", "Hello from Alice", 1700000000000L);
		launch();
		View row = rows().get(0);
		list().getOnItemLongClickListener().onItemLongClick(list(), row, list().getPositionForView(row), 0);
		List<String> entries = new ArrayList<String>();
		for (View entry : Host.find(fragment.longPressMenu, PopupItemView.class)) {
			// The first TextView in an entry is its title.
			entries.add(((TextView) Host.find(entry, TextView.class).get(0)).getText().toString());
		}
		assertEquals(asList("Mark as read", "Add to contacts", "Move to secret box", "Block", "Delete"), entries);
		// Closed so that longPress can open the menu afresh.
		fragment.longPressMenu.hide();

		longPress(row, R.string.__main_list_item_add_contact);
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
		assertEquals("+15551230001", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

		longPress(rows().get(0), R.string.__main_list_item_read);
		assertEquals(View.GONE, rows().get(0).findViewById(R.id.iv_unread).getVisibility());
		// One message in total, and it is now read.
		assertEquals(1, Host.count(Telephony.Sms.CONTENT_URI, "read=1"));

		longPress(rows().get(0), R.string.__main_list_item_delete);
		click(R.string.__delete_yes);
		assertTrue(rows().isEmpty());
		assertEquals(0, Host.count(Telephony.Sms.CONTENT_URI, null));
	}

	/** J7: a known contact's menu views the contact; moving to the secret box without a pattern opens its setup. */
	@Test
	public void longPressViewsAKnownContactAndSetsUpTheSecretBox() {
		aliceIsAContact();
		Host.receive("+15551230001", "Hello from Alice", 1700000000000L);
		launch();
		longPress(rows().get(0), R.string.__main_list_item_view_contact);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("content://com.android.contacts/contacts/7"), view.getData());

		longPress(rows().get(0), R.string.__main_list_item_secret);
		// No secret_box_path is set, so the move opens the setup popup and writes no mark.
		assertNotNull(main.popup);
		assertEquals(0, Host.count(ThreadAttributeColumns.CONTENT_URI, null));
	}

	/** J8: mark all read clears every unread mark, SMS and MMS, and the unread badge. */
	@Test
	public void markAllReadClearsTheMarksAndTheBadge() {
		Host.receive("+15551230001", "one", 1700000000000L);
		Host.receive("+15551230002", "two", 1700000100000L);
		ContentValues mms = new ContentValues();
		mms.put("thread_id", Telephony.Threads.getOrCreateThreadId(RuntimeEnvironment.getApplication(), "+15551230003"));
		mms.put("m_type", 132);
		resolver().insert(Telephony.Mms.Inbox.CONTENT_URI, mms);
		launch();
		TextView badge = main.getActionBarView().getUnreadConvCountText();
		// Two unread SMS threads plus the MMS thread, which has no read value.
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_mark_read));
		Host.settle();
		for (View row : rows()) {
			assertEquals(View.GONE, row.findViewById(R.id.iv_unread).getVisibility());
		}
		assertEquals(2, Host.count(Telephony.Sms.CONTENT_URI, "read=1"));
		// The MMS counts as read only after the action.
		assertEquals(1, Host.count(Telephony.Mms.CONTENT_URI, "read=1"));
		assertEquals("0", badge.getText().toString());
		assertEquals(View.GONE, badge.getVisibility());
	}

	/** J9: multi-select two of three threads and delete them; the third stays. */
	@Test
	public void multiSelectDeletesTheCheckedThreads() {
		Host.receive("+15551230001", "one", 1700000000000L);
		Host.receive("+15551230002", "two", 1700000100000L);
		Host.receive("+15551230003", "three", 1700000200000L);
		launch();
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		assertTrue(fragment.multiSelectMode);
		assertEquals(View.VISIBLE, fragment.overflowDelete.getVisibility());
		tap(rows().get(0));
		tap(rows().get(2));
		assertEquals("2", fragment.selectCount.getText().toString());
		// In multi-select a tap checks the row and opens nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		fragment.overflowDelete.performClick();
		Host.settle();
		click(R.string.__delete_yes);
		// Rows 0 and 2 were 0003 and 0001 (newest first); only 0002 remains.
		assertEquals(asList("+15551230002"), names());
		assertFalse(fragment.multiSelectMode);
	}

	/** J9: select all with a locked message: unchecked box keeps the locked message, checked deletes it too. */
	@Test
	public void selectAllKeepsOrDeletesLockedMessagesPerTheCheckBox() {
		Host.receive("+15551230001", "keep me", 1700000000000L);
		Host.receive("+15551230001", "plain", 1700000050000L);
		Host.receive("+15551230002", "two", 1700000100000L);
		lock("keep me");
		launch();
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		main.findViewById(R.id.cb_select_all).performClick();
		// Two threads are checked, though three messages exist.
		assertEquals("2", fragment.selectCount.getText().toString());
		fragment.overflowDelete.performClick();
		Host.settle();
		click(R.string.__delete_yes);
		// Only the locked "keep me" survives, keeping thread 0001 listed.
		assertEquals(1, Host.count(Telephony.Sms.CONTENT_URI, null));
		assertEquals(asList("+15551230001"), names());

		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all));
		Host.settle();
		View box = Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.CheckBox.class).get(0);
		// Checking the box extends the delete to locked messages.
		box.performClick();
		click(R.string.__delete_yes);
		assertEquals(0, Host.count(Telephony.Sms.CONTENT_URI, null));
		assertTrue(rows().isEmpty());
	}

	/** J9: cancel and back delete nothing and leave nothing checked, the date shown again; delete with nothing selected asks nothing. */
	@Test
	public void cancelOrAnEmptySelectionDeletesNothing() {
		Host.receive("+15551230001", "one", 1700000000000L);
		launch();
		longPress(rows().get(0), R.string.__main_list_item_delete);
		click(R.string.__delete_no);
		assertEquals(1, Host.count(Telephony.Sms.CONTENT_URI, null));

		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		tap(rows().get(0));
		// The back key is handled on its ACTION_UP.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(fragment.multiSelectMode);
		assertEquals(1, rows().size());
		// The date shows again once multi-select ends.
		assertEquals(View.VISIBLE, rows().get(0).findViewById(R.id.date).getVisibility());

		// Kept to prove that deleting with nothing selected opens no new dialog.
		Dialog last = ShadowDialog.getLatestDialog();
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		// Leaving multi-select cleared the earlier check.
		assertFalse(((ConversationItem) rows().get(0)).isChecked());
		fragment.overflowDelete.performClick();
		Host.settle();
		assertEquals(last, ShadowDialog.getLatestDialog());
		assertFalse(fragment.multiSelectMode);
		assertEquals(1, rows().size());
	}

	/** J10: the important page lists exactly the threads that hold locked messages; delete there drops only those. */
	@Test
	public void importantPageListsTheThreadsWithLockedMessages() {
		Host.receive("+15551230001", "locked one", 1700000000000L);
		Host.receive("+15551230002", "plain", 1700000100000L);
		Host.receive("+15551230003", "locked three", 1700000200000L);
		lock("locked one");
		lock("locked three");
		Host.receive("+15551230001", "unlocked", 1700000300000L);
		launch();
		page(R.string.__drawer_Important);
		assertEquals(1, fragment.convType);
		// Thread 0001 is listed for its locked message even though its newer message is unlocked;
		// 0002 holds none and is absent.
		assertEquals(asList("+15551230001", "+15551230003"), names());

		// Deleting there takes only the locked messages.
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		main.findViewById(R.id.cb_select_all).performClick();
		fragment.overflowDelete.performClick();
		Host.settle();
		click(R.string.__delete_yes);
		assertTrue(rows().isEmpty());
		// The two unlocked messages, "plain" and "unlocked", remain although their threads were
		// selected.
		assertEquals(2, Host.count(Telephony.Sms.CONTENT_URI, "locked=0"));
		assertEquals(0, Host.count(Telephony.Sms.CONTENT_URI, "locked=1"));
	}

	/** Opens the drawer, picks the item and takes the page it shows. */
	void page(int item) {
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		View drawer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (View view : Host.find(drawer, MenuItemView.class)) {
			if (((MenuItemView) view).getText().toString().equals(main.getString(item))) {
				view.performClick();
			}
		}
		Host.settle();
		// Looked up again so later calls reach the fragment that shows the new page.
		fragment = (ConversationFragment) main.getSupportFragmentManager().findFragmentById(R.id.conversation_main_layout);
	}

	/** J11: as the default SMS app a blocked thread moves to the blocked page and back when unblocked. */
	@Test
	public void blockMovesTheThreadToTheBlockedPageAndUnblockBack() {
		Host.receive("+15551230001", "spam", 1700000000000L);
		Host.receive("+15551230002", "friend", 1700000100000L);
		launch();
		// Row 1 is 0001, since 0002 is newer.
		longPress(rows().get(1), R.string.__main_list_item_block);
		click(R.string.__block_yes);
		assertEquals(asList("+15551230002"), names());
		// The blocked thread's unread message no longer counts toward the badge.
		assertEquals("1", main.getActionBarView().getUnreadConvCountText().getText().toString());

		page(R.string.__drawer_Blocked);
		assertEquals(asList("+15551230001"), names());
		longPress(rows().get(0), R.string.__main_list_item_unblock);
		assertTrue(rows().isEmpty());
		// Unblocking removes the thread's mark row entirely.
		assertEquals(0, Host.count(ThreadAttributeColumns.CONTENT_URI, null));
	}

	static List<Integer> marks(long threadId) {
		List<Integer> marks = new ArrayList<Integer>();
		Cursor c = resolver().query(ThreadAttributeColumns.CONTENT_URI, new String[] {"attribute"}, "thread_id=?",
				new String[] {String.valueOf(threadId)}, null);
		// One entry per mark row of the thread; an unmarked thread gives an empty list.
		while (c.moveToNext()) {
			marks.add(c.getInt(0));
		}
		c.close();
		return marks;
	}

	/** A thread holds one mark at a time: blocking drops its secret-box row (3), moving it in drops its block row (2). */
	@Test
	public void blockAndSecretBoxMarksReplaceEachOther() {
		// With a pattern stored, handleSecretAdd moves the thread directly instead of opening the
		// setup.
		AppPreferences.putString("secret_box_path", "0,1,2,3");
		Host.receive("+15551230001", "one", 1700000000000L);
		Host.receive("+15551230002", "two", 1700000100000L);
		launch();
		long one = Host.threadOf("+15551230001");
		fragment.handleSecretAdd(true, one);
		Host.settle();
		// Mark 3 is the secret-box row; the thread leaves the main list.
		assertEquals(asList(3), marks(one));
		assertEquals(asList("+15551230002"), names());
		fragment.blockThreads(asList(one));
		Host.settle();
		// Blocking replaced mark 3 with mark 2 instead of adding a second row.
		assertEquals(asList(2), marks(one));
		fragment.handleSecretAdd(true, one);
		Host.settle();
		// Moving back into the secret box replaces mark 2 again, so the list holds one entry.
		assertEquals(asList(3), marks(one));
		assertEquals(asList("+15551230002"), names());
	}

	/** J11: when not the default SMS app, block asks to become it and blocks nothing. */
	@Test
	public void blockWithoutTheDefaultRolePromptsAndBlocksNothing() {
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.other");
		Host.receive("+15551230001", "spam", 1700000000000L);
		launch();
		longPress(rows().get(0), R.string.__main_list_item_block);
		click(R.string.__block_defaultsetting_button);
		Intent prompt = shadowOf(main).getNextStartedActivity();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, prompt.getAction());
		// The prompt names this app's package as the one to become default.
		assertEquals("the.nuntius", prompt.getStringExtra("package"));
		// The block was not applied while the prompt was shown.
		assertEquals(0, Host.count(ThreadAttributeColumns.CONTENT_URI, null));
		assertEquals(1, rows().size());
	}

	/** J12: the banner shows when not the default SMS app, opens the system prompt and, closed, stays away. */
	@Test
	public void defaultSmsBannerPromptsAndClosesForGood() {
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.other");
		launch();
		View button = main.findViewById(R.id.banner_set_default_button);
		assertNotNull(button);
		View banner = (View) button.getParent();
		// Lays the list out so the banner has a position to touch.
		rows();
		long t = SystemClock.uptimeMillis();
		// A tap on the banner away from its button must start nothing.
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, banner.getLeft() + 2, banner.getTop() + 2, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, banner.getLeft() + 2, banner.getTop() + 2, 0));
		// Runs any pending click or long-press timeouts before checking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(main).getNextStartedActivity());
		button.performClick();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(main).getNextStartedActivity().getAction());

		main.findViewById(R.id.banner_close_icon).performClick();
		assertNull(main.findViewById(R.id.banner_set_default_button));
		// A fresh launch checks that closing the banner persists.
		launch();
		assertNull(main.findViewById(R.id.banner_set_default_button));
	}
}
