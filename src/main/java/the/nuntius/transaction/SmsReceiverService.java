package the.nuntius.transaction;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import the.nuntius.MmsConfig;
import the.nuntius.util.MessageLimiter;

/**
 * Does the work of SmsReceiver off the main thread: stores received SMS in the inbox and
 * notifies, sends the queued and unsent SMS, and records their sent and delivery results. Each
 * intent releases SmsReceiver's wake lock when it is done.
 */
public class SmsReceiverService extends Service {

	private static final String TAG = "SmsReceiverService";

	/**
	 * The intents for these actions are addressed to SmsReceiver, which passes them on to this
	 * service.
	 */
	static final String ACTION_SEND_INACTIVE = "the.nuntius.transaction.SEND_INACTIVE_MESSAGE";
	static final String ACTION_MESSAGE_SENT = "the.nuntius.transaction.MESSAGE_SENT";
	static final String ACTION_MESSAGE_STATUS = "the.nuntius.transaction.MESSAGE_STATUS_RECEIVED";

	// Messages handed to SmsManager and not yet answered, so a second send request skips them.
	private static final HashSet<Long> inFlight = new HashSet<Long>();

	private HandlerThread thread;
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		// All intents run one at a time, in arrival order, on this single background thread.
		thread = new HandlerThread(TAG, android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		handler = new ServiceHandler(thread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The startId is carried in arg1, so the handler can release the wake lock for this exact
		// start.
		Message msg = handler.obtainMessage(0, startId, 0, intent);
		handler.sendMessage(msg);
		// Intents are not redelivered after the process dies; any outbox rows left behind are sent
		// on the next SEND_INACTIVE.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		thread.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final class ServiceHandler extends Handler {
		ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Intent intent = (Intent) msg.obj;
			try {
				if (intent != null) handleIntent(intent);
			} finally {
				// This is in a finally block, so the wake lock is released even when handling
				// throws.
				SmsReceiver.releaseWakeLockIfDone(SmsReceiverService.this, msg.arg1);
			}
		}
	}

	final void handleIntent(Intent intent) {
		String action = intent.getAction();
		// A missing result is read as 0, which is not Activity.RESULT_OK (-1), so it counts as a
		// failed send.
		int result = intent.getIntExtra("result", 0);
		if (Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)) {
			handleSmsReceived(intent);
		} else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
			// The default SMS app stores the message on SMS_DELIVER.
			if (!MmsConfig.isDefaultSmsApp(this))
				handleSmsReceived(intent);
		} else if (ACTION_SEND_INACTIVE.equals(action)) {
			sendInactiveMessages();
		} else if (ACTION_MESSAGE_SENT.equals(action)) {
			// Without the extra, the part counts as the last one, so its success marks the message
			// sent.
			handleMessageSent(intent.getData(), result, intent.getBooleanExtra("last_part", true));
		} else if (ACTION_MESSAGE_STATUS.equals(action)) {
			handleStatusReport(intent);
		}
	}

	private void handleSmsReceived(Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		// An empty or unreadable PDU set is dropped, and nothing is stored.
		if (messages == null || messages.length == 0 || messages[0] == null) return;
		SmsMessage first = messages[0];
		StringBuilder body = new StringBuilder();
		// Parts are joined in array order; null parts and parts without a body are skipped.
		for (SmsMessage part : messages) {
			if (part != null && part.getDisplayMessageBody() != null) body.append(part.getDisplayMessageBody());
		}
		String address = first.getDisplayOriginatingAddress();
		long threadId = Telephony.Threads.getOrCreateThreadId(this, address);

		ContentValues values = new ContentValues();
		values.put(Telephony.Sms.ADDRESS, address);
		values.put(Telephony.Sms.BODY, body.toString());
		// DATE is when this phone received the message; DATE_SENT is the service centre timestamp
		// of the first part.
		values.put(Telephony.Sms.DATE, System.currentTimeMillis());
		values.put(Telephony.Sms.DATE_SENT, first.getTimestampMillis());
		values.put(Telephony.Sms.PROTOCOL, first.getProtocolIdentifier());
		values.put(Telephony.Sms.READ, 0);
		values.put(Telephony.Sms.SEEN, 0);
		if (first.getPseudoSubject() != null && first.getPseudoSubject().length() > 0)
			values.put(Telephony.Sms.SUBJECT, first.getPseudoSubject());
		values.put(Telephony.Sms.REPLY_PATH_PRESENT, first.isReplyPathPresent() ? 1 : 0);
		values.put(Telephony.Sms.SERVICE_CENTER, first.getServiceCenterAddress());
		values.put(Telephony.Sms.THREAD_ID, threadId);
		values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
		// A null uri from the insert is only logged; trimming and notifying still happen.
		Uri uri = getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
		Log.v(TAG, "received SMS stored as " + uri);

		// Trimming comes after the insert, so the thread's limit counts the new message.
		MessageLimiter.getSmsLimiter().trimThread(this, threadId);
		MessageNotifier.updateNotifications(this, threadId);
	}

	/**
	 * Sends every queued message, and every outbox message that is not waiting for its result,
	 * e.g. one left behind by an earlier process.
	 */
	private void sendInactiveMessages() {
		// Queued and outbox rows are read oldest first, so they are sent in the order they were
		// written.
		Cursor cursor = getContentResolver().query(Telephony.Sms.CONTENT_URI,
				new String[] { Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.STATUS },
				Telephony.Sms.TYPE + "=? OR " + Telephony.Sms.TYPE + "=?",
				new String[] { String.valueOf(Telephony.Sms.MESSAGE_TYPE_QUEUED), String.valueOf(Telephony.Sms.MESSAGE_TYPE_OUTBOX) },
				Telephony.Sms.DATE + " ASC");
		if (cursor == null) return;
		try {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				synchronized (inFlight) {
					// add returns false for an id already handed to SmsManager, so a repeated
					// request does not send it twice.
					if (!inFlight.add(id)) continue;
				}
				sendMessage(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id), cursor.getString(1),
						cursor.getString(2), cursor.getInt(3) == Telephony.Sms.STATUS_PENDING);
			}
		} finally {
			cursor.close();
		}
	}

	private void sendMessage(Uri uri, String address, String body, boolean deliveryReport) {
		ContentValues values = new ContentValues(1);
		// The row moves to the outbox before sending, so it stays there until its result arrives.
		values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_OUTBOX);
		getContentResolver().update(uri, values, null, null);

		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(body == null ? "" : body);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts.size(); i++) {
			boolean last = i == parts.size() - 1;
			Intent sent = new Intent(ACTION_MESSAGE_SENT, uri, this, SmsReceiver.class);
			sent.putExtra("last_part", last);
			// The request code i gives each part its own PendingIntent. Intents that differ only
			// in extras would otherwise share one, and every part would carry the first part's
			// last_part value.
			sentIntents.add(PendingIntent.getBroadcast(this, i, sent, 0));
			// Only the last part asks for a delivery report. Its PendingIntent is told apart from
			// other messages' reports by the uri.
			deliveryIntents.add(deliveryReport && last
					? PendingIntent.getBroadcast(this, 0, new Intent(ACTION_MESSAGE_STATUS, uri, this, SmsReceiver.class), 0)
					: null);
		}
		try {
			smsManager.sendMultipartTextMessage(address, null, parts, sentIntents, deliveryIntents);
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot send " + uri, e);
			// A send that throws is recorded as a generic failure of the last part, which marks
			// the row failed and frees its id.
			handleMessageSent(uri, SmsManager.RESULT_ERROR_GENERIC_FAILURE, true);
		}
	}

	/**
	 * A failed part fails the message; the last part's success moves it to the sent box.
	 */
	private void handleMessageSent(Uri uri, int result, boolean lastPart) {
		if (uri == null) return;
		ContentValues values = new ContentValues(2);
		if (result == Activity.RESULT_OK) {
			// Successes before the last part change nothing.
			if (!lastPart) return;
			values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT);
			// The TYPE<>FAILED condition keeps a message failed when an earlier part failed and
			// the last part then succeeds.
			getContentResolver().update(uri, values, Telephony.Sms.TYPE + "<>?",
					new String[] { String.valueOf(Telephony.Sms.MESSAGE_TYPE_FAILED) });
		} else {
			values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_FAILED);
			values.put(Telephony.Sms.ERROR_CODE, result);
			getContentResolver().update(uri, values, null, null);
		}
		// The id leaves inFlight after the last part or after any failure. A failure before the
		// last part frees it while later parts may still report.
		if (lastPart || result != Activity.RESULT_OK) {
			synchronized (inFlight) {
				inFlight.remove(ContentUris.parseId(uri));
			}
		}
	}

	/**
	 * Stores the status of a delivery report: 0 delivered, 32 pending, 64 failed.
	 */
	private void handleStatusReport(Intent intent) {
		Uri uri = intent.getData();
		byte[] pdu = intent.getByteArrayExtra("pdu");
		// A report without a target row or a PDU is ignored.
		if (uri == null || pdu == null) return;
		SmsMessage report = SmsMessage.createFromPdu(pdu, intent.getStringExtra("format"));
		if (report == null) return;
		int status = report.getStatus();
		ContentValues values = new ContentValues(1);
		// Statuses 64 and up map to failed, 32 to 63 to pending, and lower ones to complete. For
		// example, 69 is stored as 64 and 33 as 32.
		values.put(Telephony.Sms.STATUS, status >= Telephony.Sms.STATUS_FAILED ? Telephony.Sms.STATUS_FAILED
				: status >= Telephony.Sms.STATUS_PENDING ? Telephony.Sms.STATUS_PENDING : Telephony.Sms.STATUS_COMPLETE);
		getContentResolver().update(uri, values, null, null);
	}
}
