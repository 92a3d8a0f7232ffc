package the.nuntius.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import the.nuntius.Host;
import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.ui.ConversationItem;
import the.nuntius.util.CountryManager;

/** The thread model the list rests on: one instance per thread, no provider, delete options. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static Cursor threads() {
		return context().getContentResolver().query(Conversation.THREADS_URI, Conversation.THREAD_PROJECTION, null, null,
				"date DESC");
	}

	static long thread(String address) {
		Cursor c = context().getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[] {"thread_id"},
				"address=?", new String[] {address}, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	static int messages(String selection) {
		Cursor c = context().getContentResolver().query(Telephony.Sms.CONTENT_URI, null, selection, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void eachThreadHasOneInstanceThatKeepsItsCheckedState() {
		Host.setUp();
		Host.receive("+15551230001", "one", 1700000000000L);
		Cursor c = threads();
		c.moveToFirst();
		Conversation conv = Conversation.from(context(), c);
		conv.setChecked(true);
		Host.receive("+15551230001", "two", 1700000100000L);
		c.close();
		c = threads();
		c.moveToFirst();
		assertSame(conv, Conversation.fromCursor(context(), c));
		assertSame(conv, Conversation.get(context(), conv.getThreadId(), true));
		assertTrue(conv.isChecked());
		assertEquals("two", conv.getSnippet());
		assertEquals(2, conv.getMessageCount());
		assertEquals("+15551230001", conv.getRecipients().get(0).getNumber());
		c.close();
	}

	/** Without a message store every query gives null: nothing throws, get still answers, the list is empty. */
	@Test
	public void withoutAMessageStoreAThreadIsEmptyButNeverNull() {
		Conversation conv = Conversation.get(context(), 42L, true);
		assertFalse(conv.exists());
		assertEquals("", conv.getSnippet());
		assertEquals(0, conv.getRecipients().size());
		conv.markUnread();
		assertTrue(conv.isUnread());
		conv.markRead();
		assertFalse(conv.hasUnreadMessages());
		assertSame(conv, Conversation.get(context(), 42L, false));

		CountryManager.putBoolean("first_install_time", false);
		MainActivity main = Host.launch(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_panel).getVisibility());
		assertTrue(Host.find(main.findViewById(android.R.id.list), ConversationItem.class).isEmpty());
	}

	/** Option 1 keeps locked messages, 2 deletes only them, 0 (delete all) deletes everything. */
	@Test
	public void deleteOptionsKeepOrDropLockedMessages() {
		Host.setUp();
		Host.receive("+15551230001", "a locked", 1700000000000L);
		Host.receive("+15551230001", "a plain", 1700000010000L);
		Host.receive("+15551230002", "b locked", 1700000020000L);
		Host.receive("+15551230002", "b plain", 1700000030000L);
		Host.receive("+15551230003", "c plain", 1700000040000L);
		ContentValues locked = new ContentValues();
		locked.put("locked", 1);
		context().getContentResolver().update(Telephony.Sms.CONTENT_URI, locked, "body LIKE '% locked'", null);
		ConversationStore store = new ConversationStore(context().getContentResolver());

		Conversation.delete(store, 1, Arrays.asList(thread("+15551230001")));
		Conversation.delete(store, 2, Arrays.asList(thread("+15551230002")));
		Host.settle();
		assertEquals(3, messages(null));
		assertEquals(1, messages("body='a locked'"));
		assertEquals(1, messages("body='b plain'"));

		Conversation.deleteAll(store, 0);
		Host.settle();
		assertEquals(0, messages(null));
	}
}
