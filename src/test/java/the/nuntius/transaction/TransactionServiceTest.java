/*
 * Exercises MMS download and send against an MmscServer started in setUp and stopped in tearDown;
 * tests stop it early to make a fetch or send fail. receiveMms builds a RetrieveConf, lets the
 * server turn it into push data, hands that to PushReceiver and runs TransactionService; row opens
 * the compose screen and returns its last message row. Outcomes are read from Telephony.Mms row
 * counts by st, m_type or msg_box, from the row's views, and from the server's sent list.
 */
package the.nuntius.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import the.nuntius.Host;
import the.nuntius.MmsApp;
import the.nuntius.R;
import the.nuntius.stub.MmscServer;
import the.nuntius.ui.ComposeMessageActivity;
import the.nuntius.ui.MessageListItem;
import the.nuntius.ui2.MessageStore;
import the.nuntius.util.PduLoadCallback;

/** MMS with the MMSC stand-in: pushed notifications downloaded on tap or by themselves, failures, system events. */
@RunWith(RobolectricTestRunner.class)
public class TransactionServiceTest {

	Application app;
	/**
	 * Started fresh for each test; receiveMms and the send tests reach it, and stopping it makes
	 * later transfers fail.
	 */
	MmscServer mmsc;

	@Before
	public void setUp() throws IOException {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
		mmsc = Host.startMmsc();
	}

	@After
	public void tearDown() {
		mmsc.stop();
	}

	/**
	 * Builds one body part; the Content-ID is the name in angle brackets, and only text/ types get
	 * charset code 106. Strings become bytes with the platform default charset.
	 */
	public static PduPart part(String type, String name, byte[] data) {
		PduPart part = new PduPart();
		part.setContentType(type.getBytes());
		part.setContentLocation(name.getBytes());
		part.setContentId(("<" + name + ">").getBytes());
		if (type.startsWith("text/")) {
			part.setCharset(106);
		}
		part.setData(data);
		return part;
	}

	/**
	 * The MMSC keeps a message with text and a picture (or the given media) from a number and pushes its
	 * m-notification-ind to the app, which the platform hands to PushReceiver. Returns the thread of the sender.
	 */
	public static long receiveMms(MmscServer mmsc, String from, String text) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40 by 30 RGB image encoded by ImageIO, so the media part carries real PNG data.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		return receiveMms(mmsc, from, text, part("image/png", "picture.png", png.toByteArray()));
	}

	public static long receiveMms(MmscServer mmsc, String from, String text, PduPart media) throws Exception {
		RetrieveConf conf = new RetrieveConf();
		conf.setFrom(new EncodedStringValue(from));
		// The PDU date is given in seconds, hence the division of the millisecond clock.
		conf.setDate(System.currentTimeMillis() / 1000L);
		// Derived from the text, so the text "First" gives the id M-First.
		conf.setMessageId(("M-" + text).getBytes());
		conf.setContentType("application/vnd.wap.multipart.mixed".getBytes());
		PduBody body = new PduBody();
		body.addPart(part("text/plain", "text.txt", text.getBytes()));
		body.addPart(media);
		conf.setBody(body);
		Application app = RuntimeEnvironment.getApplication();
		// Called directly rather than through a broadcast, with the WAP push action, the MMS mime
		// type and the server's encoded notification as the data extra.
		new PushReceiver().onReceive(app, new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
				.setType("application/vnd.wap.mms-message").putExtra("data", mmsc.deliver(conf)));
		// Runs the service work the push started, so automatic retrieval, when on, has run before
		// the caller asserts.
		Host.runServices(TransactionService.class);
		// getOrCreateThreadId returns the existing thread for a known sender, so repeated calls
		// with one number give one id.
		return Telephony.Threads.getOrCreateThreadId(app, from);
	}

	/**
	 * Builds a new visible compose activity on each call, so a row read after a state change
	 * reflects what is stored.
	 */
	MessageListItem row(long thread) {
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, thread, 0)).setup().visible().get();
		ListView list = (ListView) compose.findViewById(R.id.history);
		Host.settle();
		// A ListView creates child rows only in layout; measuring with zero specs and laying out
		// at 480 by 4000 makes rows for the messages that fit.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		Host.settle();
		List<View> rows = Host.find(list, MessageListItem.class);
		// The last child in list order, which the tests take as the message just received.
		return (MessageListItem) rows.get(rows.size() - 1);
	}

	/** J28: with automatic retrieval off the notification waits; a tap on Download fetches it, then its text shows. */
	@Test
	public void downloadOnTap() throws Exception {
		// Automatic retrieval off, so the push leaves only a notification waiting to be
		// downloaded.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_mms_auto_retrieval", false).commit();
		long thread = receiveMms(mmsc, "+15550001", "Look at this");
		MessageListItem row = row(thread);
		View download = row.findViewById(R.id.btn_download_msg);
		assertEquals(View.VISIBLE, download.getVisibility());
		assertTrue(download.isEnabled());

		download.performClick();
		// Checked before any service runs: the click alone updates the stored status of the inbox
		// entry.
		assertEquals(1, Host.count(Telephony.Mms.Inbox.CONTENT_URI, "st=136"));
		// A fresh activity shows the stored state: the button reads Downloading and is disabled.
		TextView state = (TextView) row(thread).findViewById(R.id.btn_download_msg);
		assertEquals("Downloading", state.getText().toString());
		assertFalse(state.isEnabled());
		Host.runServices(TransactionService.class);
		// Once the service has run, no notification-ind rows remain in the inbox.
		assertEquals(0, Host.count(Telephony.Mms.Inbox.CONTENT_URI, "m_type=" + PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND));
		assertEquals("Look at this", Host.text(row(thread), R.id.text_view));
	}

	/** J28: with automatic retrieval on the message is fetched at once; when the MMSC is unreachable the row shows the failure. */
	@Test
	public void automaticAndFailedDownload() throws Exception {
		long thread = receiveMms(mmsc, "+15550002", "First");
		// Retrieval is on by default here, so the push alone yields a retrieve-conf row.
		assertEquals(1, Host.count(Telephony.Mms.Inbox.CONTENT_URI, "m_type=" + PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF));

		mmsc.stop();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		receiveMms(mmsc, "+15550002", "Second");
		assertEquals(1, Host.count(Telephony.Mms.Inbox.CONTENT_URI, "st=" + 130));
		// the message that could not be fetched is still notified
		assertTrue(SmsReceiveTest.notification() != null);
		MessageListItem row = row(thread);
		// The fail icon is identified by the resource id its drawable was created from.
		assertEquals(R.drawable.chat_speech_down_fail_ico,
				shadowOf(((android.widget.ImageView) row.findViewById(R.id.icon_downloading)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_download_msg).getVisibility());
	}

	/** J28: a tapped download that fails while its row is shown leaves the row's Download button ready again. */
	@Test
	public void aFailedDownloadCanBeStartedAgain() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_mms_auto_retrieval", false).commit();
		long thread = receiveMms(mmsc, "+15550006", "Try again");
		MessageListItem row = row(thread);
		ListView list = (ListView) row.getParent();
		// The server is stopped after the click and before the service runs, so the fetch the
		// click started fails.
		row.findViewById(R.id.btn_download_msg).performClick();
		mmsc.stop();
		Host.runServices(TransactionService.class);
		Host.settle();
		// The same list is laid out again rather than opening a new activity, so this checks that
		// the row already on screen updates.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		Host.settle();
		List<View> rows = Host.find(list, MessageListItem.class);
		TextView download = (TextView) rows.get(rows.size() - 1).findViewById(R.id.btn_download_msg);
		assertEquals("Download", download.getText().toString());
		assertTrue(download.isEnabled());
	}

	/** J28/J37: with roaming auto-retrieve off, a push that arrives after roaming began waits for a tap. */
	@Test
	public void noAutomaticDownloadWhileRoaming() throws Exception {
		// Only roaming changes from the defaults; the notification stays and nothing is retrieved.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
		receiveMms(mmsc, "+15550003", "Abroad");
		assertEquals(1, Host.count(Telephony.Mms.Inbox.CONTENT_URI, "m_type=" + PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND));
		assertEquals(0, Host.count(Telephony.Mms.Inbox.CONTENT_URI, "m_type=" + PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF));
	}

	/** J23 error path: an MMS the MMSC cannot take goes to the failed box. */
	@Test
	public void sendFailsWithoutMmsc() {
		// The server is down before sending, so the transfer fails and the message lands in the
		// failed box.
		mmsc.stop();
		MessageStore message = new MessageStore(app, null);
		message.setSubject("Hello", true);
		assertTrue(message.send(new String[] {"+15550004"}) > 0);
		Host.runServices(TransactionService.class);
		assertEquals(1, Host.count(Telephony.Mms.CONTENT_URI, "msg_box=" + Telephony.Mms.MESSAGE_BOX_FAILED));
	}

	/** J35: boot and connectivity start TransactionService for pending MMS; CONTENT_CHANGED drops the cached PDU. */
	@Test
	public void systemEvents() throws Exception {
		MessageStore message = new MessageStore(app, null);
		message.setSubject("Pending", true);
		message.send(new String[] {"+15550005"});
		// Drops services started by the send, so the message reaching the server at the count
		// check comes from the boot broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.settle();
		Host.runServices(TransactionService.class);
		assertEquals(1, mmsc.sent.size());

		message.setSubject("Later", true);
		message.send(new String[] {"+15550005"});
		shadowOf(app).clearStartedServices();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers the manager for the default data subscription and enables mobile data.
		shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
		shadowOf(telephony).setDataEnabled(true);
		// a device without an MMS network type
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.settle();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The second broadcast runs with a disconnected TYPE_MOBILE_MMS network registered; after
		// it the pending message is sent.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE_MMS, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.settle();
		Host.runServices(TransactionService.class);
		assertEquals(2, mmsc.sent.size());

		Uri uri = Uri.parse("content://mms/" + latestSent());
		// The callback ignores results; only the done state of the returned future matters.
		PduLoadCallback ignore = new PduLoadCallback() {
			@Override
			public void onLoaded(Object result, Throwable t) {
			}
		};
		MmsApp.getInstance().getPduLoader().load(uri, false, ignore);
		Host.settle();
		// After settling, a second load of the same uri returns a future already done, the PDU
		// having been cached.
		assertTrue(MmsApp.getInstance().getPduLoader().load(uri, false, ignore).isDone());
		// Naming the uri as deleted content must drop it from the cache, so the next load is not
		// done.
		app.sendBroadcast(new Intent("android.intent.action.CONTENT_CHANGED").putExtra("deleted_contents", uri));
		Host.settle();
		assertFalse(MmsApp.getInstance().getPduLoader().load(uri, false, ignore).isDone());
	}

	/**
	 * Newest row of the Sent box by highest _id; the sends above supply at least one, and finally
	 * closes the cursor even if reading fails.
	 */
	long latestSent() {
		Cursor cursor = app.getContentResolver().query(Telephony.Mms.Sent.CONTENT_URI, new String[] {"_id"}, null, null, "_id DESC");
		try {
			cursor.moveToFirst();
			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}
}
