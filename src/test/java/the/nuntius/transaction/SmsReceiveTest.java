package the.nuntius.transaction;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.android.internal.telephony.gsm.SmsMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import the.nuntius.Host;
import the.nuntius.R;
import the.nuntius.provider.ThreadAttributeColumns;

/** SMS as the radio hands them in (SMS_DELIVER with PDUs) and the unsent SMS sent again at start. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiveTest {

	static final String BOB = "+15557770001";
	static final String ALICE = "+15557770002";

	Application app;

	@Before
	public void setUp() {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/** The telephony stack's SMS_DELIVER broadcast: one PDU per part, as the radio received them. */
	static void deliver(String from, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			byte[] tpdu = SmsMessage.getDeliverPdu(null, from, parts[i], System.currentTimeMillis()).encodedMessage;
			byte[] pdu = new byte[tpdu.length + 1]; // no service-centre address
			// Copying to offset 1 leaves the first byte 0, a service-centre address length of
			// zero.
			System.arraycopy(tpdu, 0, pdu, 1, tpdu.length);
			pdus[i] = pdu;
		}
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
		intent.putExtra("pdus", pdus);
		// "3gpp" makes the receiver parse these as GSM PDUs.
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Settling runs the receiver. The receiver's work then runs in SmsReceiverService.
		Host.settle();
		Host.runServices(SmsReceiverService.class);
	}

	static List<String> bodies(String selection) {
		List<String> bodies = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Telephony.Sms.CONTENT_URI,
				new String[] {"body"}, selection, null, "date ASC");
		while (c.moveToNext()) {
			bodies.add(c.getString(0));
		}
		c.close();
		return bodies;
	}

	static long thread(String address) {
		return Telephony.Threads.getOrCreateThreadId(RuntimeEnvironment.getApplication(), address);
	}

	static void mark(String address, int attribute) {
		ContentValues values = new ContentValues();
		values.put(ThreadAttributeColumns.THREAD_ID, thread(address));
		values.put(ThreadAttributeColumns.ATTRIBUTE, attribute);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ThreadAttributeColumns.CONTENT_URI, values);
	}

	static Notification notification() {
		return notification(MessageNotifier.NOTIFICATION_ID);
	}

	static Notification notification(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Application.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(id);
	}

	/** J33: a two-part SMS is joined, stored unread in the inbox of the sender's thread and notified. */
	@Test
	public void deliveredSmsIsStoredInTheSendersInboxAndNotified() {
		deliver(BOB, "Hello Bob here, ", "see you at eight");

		assertEquals(asList("Hello Bob here, see you at eight"),
				bodies("type=1 AND read=0 AND address='" + BOB + "' AND thread_id=" + thread(BOB)));
		Notification n = notification();
		assertNotNull(n);
		assertEquals("Hello Bob here, see you at eight", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** Blocked senders are stored silently; secret-box threads show no name or text and open the box. */
	@Test
	public void blockedThreadsAreNotNotifiedAndSecretThreadsHideTheMessage() {
		// Attribute 2 marks the thread blocked and attribute 3 puts it in the secret box.
		mark(BOB, 2);
		deliver(BOB, "spam");
		assertEquals(asList("spam"), bodies("type=1"));
		// The blocked message is still stored, but no new-message notification is posted.
		assertNull(notification());

		mark(ALICE, 3);
		deliver(ALICE, "secret text");
		Notification n = notification();
		assertEquals(app.getString(R.string.new_message), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.notification_secret_text),
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A tap opens the secret box (MainActivity looks for the blocked page first); the silent
		// blocked-message notification keeps opening the blocked page.
		Intent click = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(true, click.getBooleanExtra("isOnlySecretBox", false));
		assertEquals(false, click.getBooleanExtra("isOnlyBlock", false));
		n = notification(MessageNotifier.BLOCKED_NOTIFICATION_ID);
		assertEquals(true, shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("isOnlyBlock", false));
	}

	/** With auto-delete on, a thread over its limit loses its oldest unlocked messages; off, it keeps all. */
	@Test
	public void autoDeleteTrimsTheOldestUnlockedMessagesOfTheThread() {
		// Auto-delete is on without being set, so a limit of 2 alone is enough to trim.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_sms_delete_limit", 2).commit();
		Host.receive(BOB, "locked", 1700000000000L);
		ContentValues locked = new ContentValues();
		locked.put("locked", 1);
		app.getContentResolver().update(Telephony.Sms.CONTENT_URI, locked, "body='locked'", null);
		Host.receive(BOB, "one", 1700000001000L);
		Host.receive(BOB, "two", 1700000002000L);
		Host.receive(ALICE, "other thread", 1700000000500L);

		deliver(BOB, "three");
		// Bob's "one" is removed. "locked" is kept and not counted toward the limit, and Alice's
		// thread is untouched.
		assertEquals(asList("locked", "other thread", "two", "three"), bodies(null));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_auto_delete", false).commit();
		deliver(BOB, "four");
		// With auto-delete off, "four" makes Bob's thread exceed the limit and nothing is removed.
		assertEquals(asList("locked", "other thread", "two", "three", "four"), bodies(null));
	}

	/** J34: at start the queued SMS goes out through SmsManager, then an outbox one; their results are kept. */
	@Test
	public void unsentSmsAreSentAgainAtStart() throws Exception {
		Host.store("queued", ALICE, "queued text", 1700000000000L);
		Host.settle();
		Host.runServices(SmsReceiverService.class); // the start broadcast of this process
		// At start the queued message moves to the outbox, type 4, before going to the radio.
		assertEquals(asList("queued text"), bodies("type=4"));
		assertEquals(ALICE, Host.radio(Activity.RESULT_OK).getDestinationAddress());
		// After the radio reports RESULT_OK it is in sent, type 2.
		assertEquals(asList("queued text"), bodies("type=2"));

		Host.store("outbox", BOB, "outbox text", 1700000100000L);
		// What MmsApp.onCreate sends at each process start.
		app.sendBroadcast(new Intent("the.nuntius.transaction.SEND_INACTIVE_MESSAGE", null, app, SmsReceiver.class));
		Host.settle();
		Host.runServices(SmsReceiverService.class);
		ShadowSmsManager.TextMultipartParams params = Host.radio(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals(BOB, params.getDestinationAddress());
		assertEquals(asList("outbox text"), params.getParts());
		// A NO_SERVICE result leaves the message failed, type 5, with that error code. The earlier
		// sent message is unchanged.
		assertEquals(asList("outbox text"), bodies("type=5 AND error_code=" + SmsManager.RESULT_ERROR_NO_SERVICE));
		assertEquals(asList("queued text"), bodies("type=2"));
	}
}
