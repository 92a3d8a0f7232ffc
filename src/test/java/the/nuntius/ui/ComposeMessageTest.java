/*
 * Drives ComposeMessageActivity under Robolectric the way a user would: reading a thread, entering
 * recipients, sending SMS, keeping drafts, opening links, resending and deleting failed messages,
 * following search hits, blocking, showing delivery details and trimming a thread. Messages are
 * seeded through Host into the SMS provider. The activity is built through a controller kept for
 * later lifecycle steps, and later() idles the main looper so delayed UI work finishes before
 * assertions. Helpers lay out the message list to get its rows, type and send, tap entries in the
 * latest dialog and long-press rows. Assertions count SMS rows by the provider's type codes: 2
 * sent, 3 draft, 4 outbox, 5 failed, 6 queued.
 */
package the.nuntius.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import the.nuntius.Host;
import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.recipients.RecipientChip;
import the.nuntius.transaction.SmsReceiverService;
import the.nuntius.util.AppPreferences;

/** The compose screen as a user runs it: read, address, send, drafts, links, failed messages, details. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMessageTest {

	/**
	 * Sender number shared by most tests; its thread is found with Host.threadOf.
	 */
	static final String BOB = "+15557770001";

	/**
	 * Kept so a test can drive pause, stop and destroy on the screen it opened.
	 */
	ActivityController<ComposeMessageActivity> controller;
	ComposeMessageActivity compose;

	@Before
	public void setUp() {
		Host.setUp();
		AppPreferences.putBoolean("first_install_time", false);
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	void open(Intent intent) {
		// setup runs create, start and resume, and visible attaches the window so views can be
		// clicked and laid out.
		controller = Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup().visible();
		compose = controller.get();
		later();
	}

	/**
	 * Opens the given thread; threadId 0 opens an empty new message with the recipients editor
	 * shown.
	 */
	void open(long threadId) {
		open(ComposeMessageActivity.createIntent(RuntimeEnvironment.getApplication(), threadId, 0));
	}

	/** Lets the screen's delayed steps (chips, list refresh) run. */
	static void later() {
		Host.settle();
		// Advances the paused main looper by two seconds so delayed runnables due in that time
		// run; the settles before and after catch work they post.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.settle();
	}

	List<View> rows() {
		ListView list = compose.messageListView;
		list.measure(0, 0);
		// A ListView creates rows only on layout; a height of 8000 is enough for every row in
		// these small threads.
		list.layout(0, 0, 480, 8000);
		Host.settle();
		return Host.find(list, MessageListItem.class);
	}

	static int bubble(View row) {
		// Reads the row bubble's background as a ColorDrawable; any other drawable type throws
		// ClassCastException.
		return ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.message_block).getBackground()).getColor();
	}

	void type(String text) {
		((EditText) compose.findViewById(R.id.embedded_text_editor)).setText(text);
	}

	void send() {
		compose.findViewById(R.id.send_button).performClick();
		// later() runs after the click so the list refresh and status changes are in place before
		// assertions.
		later();
	}

	/** Taps the entry with this text in the dialog or menu on top (a list row as its list does). */
	static void pick(String text) {
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (View v : Host.find(root, android.widget.TextView.class)) {
			// Only visible entries whose whole text equals the wanted text count.
			if (v.isShown() && text.equals(((android.widget.TextView) v).getText().toString())) {
				// Walks up from the text until it reaches a clickable view or a direct child of a
				// list, since a list row's click goes to the list's listener rather than to the
				// row view.
				while (!v.isClickable() && !(v.getParent() instanceof android.widget.AdapterView)) {
					v = (View) v.getParent();
				}
				if (v.getParent() instanceof android.widget.AdapterView) {
					android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
					// List rows are clicked through performItemClick with their own adapter
					// position, as a real tap would.
					list.performItemClick(v, list.getPositionForView(v), 0);
					Host.settle();
					return;
				}
			}
		}
		// No list row matched, so the text is tapped on the dialog root, which covers plain
		// buttons.
		Host.tap(root, text);
	}

	void longPress(View row) {
		ListView list = compose.messageListView;
		// Calls the list's long-click listener directly with the row and its adapter position.
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		Host.settle();
	}

	/** J20: the thread's messages oldest first, in and out told apart, with dates; the thread is read. */
	@Test
	public void openingAThreadListsItsMessagesAndMarksItRead() {
		// The second message is 100000 ms after the first and the third 90000000 ms (25 hours)
		// after it, so date headers show on the first and third rows but not the second.
		Host.receive(BOB, "first", 1700000000000L);
		Host.store("sent", BOB, "second", 1700000100000L);
		Host.receive(BOB, "third", 1700090000000L);
		open(Host.threadOf(BOB));

		List<View> rows = rows();
		assertEquals(3, rows.size());
		assertEquals("first", Host.text(rows.get(0), R.id.text_view));
		assertEquals("second", Host.text(rows.get(1), R.id.text_view));
		assertEquals("third", Host.text(rows.get(2), R.id.text_view));
		// Received rows use the take bubble color and sent rows the send color.
		assertEquals(compose.getColor(R.drawable.chat_speech_take_02), bubble(rows.get(0)));
		assertEquals(compose.getColor(R.drawable.chat_speech_send_02), bubble(rows.get(1)));
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.date_view).getVisibility());
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.date_view).getVisibility());
		assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.date_view).getVisibility());
		assertFalse(Host.text(rows.get(1), R.id.time_view).isEmpty());
		// No SMS is left unread once the thread has been opened.
		assertEquals(0, Host.count(Sms.CONTENT_URI, "read=0"));
	}

	/** J21: typed chips, the contact dropdown with a duplicate marked, and the contacts picker. */
	@Test
	public void recipientsAreTypedPickedFromTheDropdownOrFromContacts() {
		open(0);
		the.nuntius.recipients.RecipientEditorView editor = compose.recipientsEditor;
		assertEquals(View.VISIBLE, editor.getVisibility());
		// A semicolon ends a typed chip, leaving its number in the editor.
		editor.getCurrentRecipientChip().getEditText().setText("5551234;");
		later();
		assertEquals(asList("5551234"), editor.getNumbers());

		// Picks Bob twice from the dropdown, registering the 'Bob' filter cursor anew before each
		// query.
		for (int i = 0; i < 2; i++) {
			RoboCursor contacts = new RoboCursor();
			contacts.setColumnNames(asList("display_name", "data1", "contact_id"));
			contacts.setResults(new Object[][] {{"Bob Jones", BOB, 0L}});
			shadowOf(resolver()).setCursor(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
					Uri.encode("Bob")), contacts);
			RecipientChip chip = editor.getCurrentRecipientChip();
			chip.getEditText().setText("Bob");
			later();
			ListView dropdown = (ListView) Host.find(editor, ListView.class).get(0);
			assertEquals(View.VISIBLE, dropdown.getVisibility());
			// Clicking the first dropdown row adds Bob Jones's number as a chip.
			dropdown.performItemClick(dropdown.getChildAt(0), 0, 0);
			later();
		}
		// The second pick of Bob is a duplicate: its chip is emptied again.
		assertEquals(asList("5551234", BOB), editor.getNumbers());
		assertEquals("", editor.getCurrentRecipientChip().getEditText().getText().toString());

		RoboCursor picked = new RoboCursor();
		picked.setColumnNames(asList("data1"));
		picked.setResults(new Object[][] {{"+15557770002"}});
		Uri phone = Uri.parse("content://com.android.contacts/data/42");
		shadowOf(resolver()).setCursor(phone, picked);
		// Menu item id 2 must start an ACTION_PICK, which is answered with a contacts data URI
		// that resolves through the registered cursor to a third number.
		compose.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(2));
		Intent request = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadowOf(compose).receiveResult(request, Activity.RESULT_OK, new Intent().setData(phone));
		later();
		assertEquals(asList("5551234", BOB, "+15557770002"), editor.getNumbers());
	}

	/** J21: a chip that fills its row moves to a row of its own, and no blank row is left behind. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // chips take the widths of their texts
	public void aWideChipLeavesNoBlankRow() {
		open(0);
		the.nuntius.recipients.RecipientEditorView editor = compose.recipientsEditor;
		// With native graphics the long address keeps its real width, so its chip cannot share a
		// row; the editor is expected to have two rows with one child each.
		editor.getCurrentRecipientChip().getEditText().setText("someone.with.a.really.rather.long.address@example.com;");
		later();
		assertEquals(2, editor.getAllRowLayouts().size());
		for (android.widget.LinearLayout row : editor.getAllRowLayouts()) {
			assertEquals(1, row.getChildCount());
		}
	}

	/** J21: a SENDTO smsto: intent fills in the recipient, and leaves no contact dropdown open. */
	@Test
	public void sendToFillsTheRecipientWithoutADropdown() {
		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(asList("display_name", "data1", "contact_id"));
		contacts.setResults(new Object[][] {{"Bob Jones", BOB, 0L}});
		// A matching contact is registered for BOB, so a dropdown could open; the test checks that
		// it stays closed.
		shadowOf(resolver()).setCursor(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
				Uri.encode(BOB)), contacts);
		open(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + BOB)));
		assertEquals(asList(BOB), compose.recipientsEditor.getNumbers());
		// The first ListView inside the recipients editor is its contact dropdown.
		assertEquals(View.GONE, Host.find(compose.recipientsEditor, ListView.class).get(0).getVisibility());
	}

	/** J22: the text goes out through SmsManager, the row shows sending, then sent; a failure shows. */
	@Test
	public void sendingShowsSendingThenSentOrFailed() throws Exception {
		Host.receive(BOB, "hi", 1700000000000L);
		open(Host.threadOf(BOB));
		// 20 blocks of 10 characters give a 200-character text, longer than one SMS, so SmsManager
		// is expected to send it in 2 parts.
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			longText.append("0123456789");
		}
		type(longText.toString());
		send();
		List<View> rows = rows();
		assertEquals(2, rows.size());
		assertEquals(compose.getString(R.string.sending_message), Host.text(rows.get(1), R.id.time_view));
		// Sending clears the text editor.
		assertEquals("", ((EditText) compose.findViewById(R.id.embedded_text_editor)).getText().toString());

		Host.runServices(SmsReceiverService.class);
		// Host.radio reports one result per part and returns the multipart request the app handed
		// to SmsManager.
		ShadowSmsManager.TextMultipartParams params = Host.radio(Activity.RESULT_OK, Activity.RESULT_OK);
		assertEquals(BOB, params.getDestinationAddress());
		assertEquals(2, params.getParts().size());
		later();
		assertEquals(1, Host.count(Sms.CONTENT_URI, "type=2"));
		assertFalse(compose.getString(R.string.sending_message).equals(Host.text(rows().get(1), R.id.time_view)));

		// A failed part fails the message, though the last part goes out.
		type(longText.toString());
		send();
		Host.runServices(SmsReceiverService.class);
		// The first part fails while the second succeeds; the message still counts as failed (type
		// 5), and its row shows the failure indicator.
		Host.radio(SmsManager.RESULT_ERROR_GENERIC_FAILURE, Activity.RESULT_OK);
		later();
		assertEquals(1, Host.count(Sms.CONTENT_URI, "type=5"));
		assertEquals(View.VISIBLE, rows().get(2).findViewById(R.id.delivered_indicator).getVisibility());
	}

	/** J22 rules: no text, or no recipient, sends nothing; an invalid address is refused. */
	@Test
	public void nothingIsSentWithoutTextOrValidRecipient() {
		open(0);
		// With no recipient, the send button click stores nothing.
		type("to nobody");
		send();
		assertEquals(0, Host.count(Sms.CONTENT_URI, null));
		// An address that is no number is refused with a dialog and stores nothing.
		compose.recipientsEditor.getCurrentRecipientChip().getEditText().setText("not a number;");
		later();
		send();
		assertEquals(0, Host.count(Sms.CONTENT_URI, null));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A comma also ends a chip; with a valid recipient but empty text, the send button is
		// disabled.
		compose.recipientsEditor.getCurrentRecipientChip().getEditText().setText("5551234,");
		type("");
		send();
		assertEquals(0, Host.count(Sms.CONTENT_URI, null));
		assertFalse(compose.findViewById(R.id.send_button).isEnabled());
	}

	/** J25: unsent text is kept as a draft, shown in the list, restored, and cleared by sending. */
	@Test
	public void leavingKeepsADraftThatSendingClears() {
		Host.receive(BOB, "hi", 1700000000000L);
		long thread = Host.threadOf(BOB);
		open(thread);
		type("half written");
		// Going back and then pausing, stopping and destroying the screen stores the typed text as
		// one draft (type 3).
		compose.onBackPressed();
		controller.pause().stop().destroy();
		Host.settle();
		assertEquals(1, Host.count(Sms.CONTENT_URI, "type=3"));

		// The main screen's conversation list is laid out so its first row can show the draft
		// marker.
		MainActivity main = Host.launch(MainActivity.class);
		ListView list = ((ConversationFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.conversation_main_layout)).getListView();
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		Host.settle();
		assertEquals(View.VISIBLE, Host.find(list, ConversationItem.class).get(0).findViewById(R.id.iv_draft).getVisibility());

		// Reopening the thread restores the draft text; sending removes the draft and leaves one
		// message queued or in the outbox.
		open(thread);
		assertEquals("half written", ((EditText) compose.findViewById(R.id.embedded_text_editor)).getText().toString());
		send();
		assertEquals(0, Host.count(Sms.CONTENT_URI, "type=3"));
		assertEquals(1, Host.count(Sms.CONTENT_URI, "type=6 OR type=4"));
	}

	/** J25 rule: a draft emptied before leaving is removed. */
	@Test
	public void anEmptiedDraftIsRemoved() {
		Host.receive(BOB, "hi", 1700000000000L);
		long thread = Host.threadOf(BOB);
		// A stored draft is loaded into the editor on open; emptying it and pausing and stopping
		// is enough to delete it.
		Host.store("draft", BOB, "old draft", 1700000100000L);
		open(thread);
		assertEquals("old draft", ((EditText) compose.findViewById(R.id.embedded_text_editor)).getText().toString());
		type("");
		controller.pause().stop();
		assertEquals(0, Host.count(Sms.CONTENT_URI, "type=3"));
	}

	/** J27: a link from an unknown sender is marked, offered in the chooser and opened. */
	@Test
	public void linksOpenThroughTheChooser() {
		// The body holds a web link and a mail address; the sender is unknown, so the row shows
		// the link warning.
		Host.receive(BOB, "see http://example.com/x or write to ann@example.org", 1700000000000L);
		open(Host.threadOf(BOB));
		View row = rows().get(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.url_warning_text).getVisibility());
		// Clicking the row opens a dialog listing its links; the mail address starts an
		// ACTION_CHOOSER and the web link an ACTION_VIEW on the exact URI, both read from the
		// application's shadow.
		compose.messageListView.performItemClick(row, 0, 0);
		Host.settle();
		pick("ann@example.org");
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		compose.messageListView.performItemClick(row, 0, 0);
		Host.settle();
		pick("http://example.com/x");
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/x"), view.getData());
	}

	/** J29: a failed message is resent from its icon; long-press deletes; several are selected and deleted. */
	@Test
	public void failedMessagesResendAndMessagesDelete() {
		Host.receive(BOB, "one", 1700000000000L);
		Host.receive(BOB, "two", 1700000001000L);
		Host.receive(BOB, "three", 1700000002000L);
		// The failed message is the newest, so it is row 3 after the three received ones.
		Host.store("failed", BOB, "lost", 1700000003000L);
		open(Host.threadOf(BOB));
		List<View> rows = rows();
		rows.get(3).findViewById(R.id.delivered_indicator).performClick();
		Host.settle();
		pick(compose.getString(R.string.__md_fail_icon_resend));
		// Resending moves it out of the failed type into queued or outbox.
		assertEquals(0, Host.count(Sms.CONTENT_URI, "type=5"));
		assertEquals(1, Host.count(Sms.CONTENT_URI, "type=6 OR type=4"));

		// Long-pressing the first row and choosing delete opens a confirmation dialog.
		longPress(rows().get(0));
		pick(compose.getString(R.string.delete));
		// The confirmation shows its title above the message, then its button.
		List<View> delete = new java.util.ArrayList<View>();
		for (View v : Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.TextView.class)) {
			if (v.isShown() && compose.getString(R.string.delete).equals(((android.widget.TextView) v).getText().toString())) {
				delete.add(v);
			}
		}
		assertEquals(2, delete.size());
		// Index 1 is the button; index 0 is the title.
		delete.get(1).performClick();
		later();
		assertEquals(0, Host.count(Sms.CONTENT_URI, "body='one'"));

		rows = rows();
		// Select mode starts with the long-pressed row selected; clicking row 1 adds it, so the
		// count reads 2.
		longPress(rows.get(0));
		pick(compose.getString(R.string.select_messages));
		compose.messageListView.performItemClick(rows.get(1), 1, 0);
		assertEquals("2", compose.selectedCountView.getText().toString());
		compose.actionButton.performClick();
		pick(compose.getString(R.string.delete));
		later();
		// Of the three messages left after the first delete, two are deleted, leaving one, and the
		// action mode ends.
		assertEquals(1, Host.count(Sms.CONTENT_URI, null));
		assertNull(compose.actionMode);
	}

	/** J30: opened from a search hit, the match is bold and its row selected. */
	@Test
	public void aSearchHitIsHighlightedAndSelected() {
		// Thirty messages 1000 ms apart; the id of "message 3" is looked up so the intent can ask
		// for that row to be selected.
		for (int i = 0; i < 30; i++) {
			Host.receive(BOB, "message " + i, 1700000000000L + i * 1000L);
		}
		Cursor c = resolver().query(Sms.CONTENT_URI, new String[] {"_id"}, "body='message 3'", null, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		// The user tapped the hit, so the screen is in touch mode.
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposeMessageActivity.class)
				.putExtra("thread_id", Host.threadOf(BOB)).putExtra("highlight", "message 3").putExtra("select_id", id);
		open(intent);
		// Marking the thread read reloads the list, which must keep the hit in view.
		compose.loadMessages();
		later();
		ListView list = compose.messageListView;
		list.measure(0, 0);
		// At 300 pixels high only a few rows fit; a first visible position of 3 means the list
		// scrolled so "message 3" is the top row.
		list.layout(0, 0, 480, 300);
		assertEquals(3, list.getFirstVisiblePosition());
		View row = list.getChildAt(0);
		Spanned text = (Spanned) ((android.widget.TextView) row.findViewById(R.id.text_view)).getText();
		// The match is marked with exactly one StyleSpan in that row's text.
		assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);
	}

	/** J31: "block" on an unknown sender's thread hands the thread to the main screen's block flow. */
	@Test
	public void blockHandsTheThreadToTheMainScreen() {
		Host.receive(BOB, "buy now", 1700000000000L);
		long thread = Host.threadOf(BOB);
		open(thread);
		View block = compose.findViewById(R.id.block_bar);
		// The block bar shows for an unknown sender's thread; tapping it starts the main screen
		// and finishes this one.
		assertEquals(View.VISIBLE, block.getVisibility());
		block.performClick();
		Intent started = shadowOf(compose).getNextStartedActivity();
		Intent expected = MainActivity.blockThreadIntent(compose, true, thread);
		assertEquals(expected.getComponent(), started.getComponent());
		// Intent has no value equality, so the component and the string form of the extras are
		// compared instead.
		assertEquals(expected.getExtras().toString(), started.getExtras().toString());
		assertTrue(compose.isFinishing());
	}

	/** J32: the details of a sent message with its delivery status. */
	@Test
	public void detailsShowTheDeliveryStatus() {
		Uri sent = Host.store("sent", BOB, "delivered text", 1700000000000L);
		ContentValues values = new ContentValues();
		values.put("status", Sms.STATUS_COMPLETE);
		// Setting the sent message's status to STATUS_COMPLETE makes its row show the delivered
		// indicator.
		resolver().update(sent, values, null, null);
		open(Host.threadOf(BOB));
		View row = rows().get(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delivered_indicator).getVisibility());
		longPress(row);
		// Details, then delivery report, opens a dialog with one item per recipient, here only BOB
		// with the received status.
		pick(compose.getString(R.string.message_details));
		pick(compose.getString(R.string.delivery_report));
		View report = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<View> items = Host.find(report, DeliveryReportListItem.class);
		assertEquals(1, items.size());
		assertEquals(compose.getString(R.string.status_received), Host.text(items.get(0), R.id.status));
		assertEquals(BOB, Host.text(items.get(0), R.id.recipient));
	}

	/** Message limits: with auto-delete on, sending trims the thread to its limit, oldest first. */
	@Test
	public void sendingTrimsTheThreadToItsLimit() {
		// The limit is 2; two received messages plus the sent one make 3, so sending must delete
		// the oldest and leave 2.
		the.nuntius.util.MessageLimiter.getSmsLimiter().setLimit(RuntimeEnvironment.getApplication(), 2);
		Host.receive(BOB, "oldest", 1700000000000L);
		Host.receive(BOB, "newer", 1700000001000L);
		open(Host.threadOf(BOB));
		type("newest");
		send();
		Host.settle();
		assertEquals(0, Host.count(Sms.CONTENT_URI, "body='oldest'"));
		assertEquals(2, Host.count(Sms.CONTENT_URI, null));
	}
}
