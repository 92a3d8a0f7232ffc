/*
 * Checks Conversation, the per-thread model behind the conversation list. The first test reads a
 * thread from the threads URI and expects the same instance back after the thread changes, with
 * its checked flag kept and its snippet, count and recipients refreshed. The second runs without
 * Host.setUp and expects a usable empty conversation and an empty list.
 */
package the.nuntius.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import the.nuntius.Host;
import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.ui.ConversationItem;
import the.nuntius.util.AppPreferences;

/** The thread model the list rests on: one instance per thread, no provider. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static Cursor threads() {
		// Threads come newest first, and with only one number received, the first row is that
		// number's thread.
		return context().getContentResolver().query(Conversation.THREADS_URI, Conversation.THREAD_PROJECTION, null, null,
				"date DESC");
	}

	@Test
	public void eachThreadHasOneInstanceThatKeepsItsCheckedState() {
		Host.setUp();
		Host.receive("+15551230001", "one", 1700000000000L);
		Cursor c = threads();
		c.moveToFirst();
		Conversation conv = Conversation.from(context(), c);
		conv.setChecked(true);
		// The second text goes to the same number's thread, so the new cursor's first row is that
		// thread with a count of 2 and the snippet "two".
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
		// Thread 42 was never created, yet get still returns an object; markUnread and markRead
		// below change the flags that object then reports.
		Conversation conv = Conversation.get(context(), 42L, true);
		assertFalse(conv.exists());
		assertEquals("", conv.getSnippet());
		assertEquals(0, conv.getRecipients().size());
		conv.markUnread();
		assertTrue(conv.isUnread());
		conv.markRead();
		assertFalse(conv.hasUnreadMessages());
		assertSame(conv, Conversation.get(context(), 42L, false));

		AppPreferences.putBoolean("first_install_time", false);
		MainActivity main = Host.launch(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_panel).getVisibility());
		assertTrue(Host.find(main.findViewById(android.R.id.list), ConversationItem.class).isEmpty());
	}
}
