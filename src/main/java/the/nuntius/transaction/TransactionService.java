package the.nuntius.transaction;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendConf;
import com.google.android.mms.pdu.SendReq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import the.nuntius.MmsConfig;
import the.nuntius.ui.settings.SettingsFragment;
import the.nuntius.util.DownloadManager;
import the.nuntius.util.MessageLimiter;

/**
 * MMS over HTTP. Started with a pushed notification (WAP_PUSH_DELIVER from PushReceiver), it
 * stores it. Started with extras uri (content://mms/<id> of a notification) and type 1, it
 * retrieves that message now. Started without extras, it sends the MMS of the outbox to the
 * MMSC (the URL in the mmsc_url setting) and, when automatic retrieval is on, retrieves the
 * notifications not yet downloaded.
 */
public class TransactionService extends IntentService {

	private static final String TAG = "TransactionService";

	static final int TYPE_RETRIEVE = 1;

	public TransactionService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A push is checked first. Retrieval needs both type 1 and a uri. Anything else, including
		// a null intent, processes the pending work.
		if (intent != null && Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(intent.getAction())) {
			handlePush(intent.getByteArrayExtra("data"));
		} else if (intent != null && intent.getIntExtra("type", -1) == TYPE_RETRIEVE && intent.getStringExtra("uri") != null) {
			retrieve(Uri.parse(intent.getStringExtra("uri")));
		} else {
			processPending();
		}
	}

	/**
	 * Stores a pushed MMS notification in the inbox; it is fetched now when automatic retrieval
	 * is on, else it waits for a tap.
	 */
	private void handlePush(byte[] data) {
		if (data == null) return;
		GenericPdu pdu = new PduParser(data, true).parse();
		// A pushed PDU of any other kind is dropped.
		if (!(pdu instanceof NotificationInd)) return;
		Uri uri;
		try {
			uri = PduPersister.getPduPersister(this).persist(pdu, Telephony.Mms.Inbox.CONTENT_URI, true,
					SettingsFragment.isGroupMmsEnabled(this), null);
		} catch (MmsException e) {
			Log.e(TAG, "cannot store pushed notification", e);
			return;
		}
		// A missing DownloadManager is treated as automatic retrieval being off.
		if (DownloadManager.getInstance() != null && DownloadManager.getInstance().isAutoDownload()) {
			retrieve(uri);
			// A notification still stored was not fetched: it is notified as one waiting for a tap.
			if (contentLocationOf(uri) != null) MessageNotifier.updateNotifications(this, threadIdOf(uri));
		} else {
			MessageNotifier.updateNotifications(this, threadIdOf(uri));
		}
	}

	private void processPending() {
		// Outbox messages are sent, oldest first, before any notification is retrieved.
		Cursor cursor = getContentResolver().query(Telephony.Mms.Outbox.CONTENT_URI, new String[] { Telephony.Mms._ID },
				null, null, Telephony.Mms.DATE + " ASC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					send(ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, cursor.getLong(0)));
				}
			} finally {
				cursor.close();
			}
		}
		if (DownloadManager.getInstance() == null || !DownloadManager.getInstance().isAutoDownload()) return;
		// Only notifications with no status, 0, unstarted or a transient failure are retried. Rows
		// downloading or failed for good are skipped.
		cursor = getContentResolver().query(Telephony.Mms.Inbox.CONTENT_URI, new String[] { Telephony.Mms._ID },
				Telephony.Mms.MESSAGE_TYPE + "=" + PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND + " AND (" + Telephony.Mms.STATUS
						+ " IS NULL OR " + Telephony.Mms.STATUS + " IN (0," + DownloadManager.STATE_UNSTARTED + ","
						+ DownloadManager.STATE_TRANSIENT_FAILURE + "))", null, Telephony.Mms.DATE + " ASC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					retrieve(ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, cursor.getLong(0)));
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Fetches the message a notification points at, stores it in the inbox in place of the
	 * notification and notifies. Network errors leave the notification for a retry (130); a
	 * message that cannot be read or stored fails for good (135).
	 */
	private void retrieve(Uri notificationUri) {
		DownloadManager downloads = DownloadManager.getInstance();
		PduPersister persister = PduPersister.getPduPersister(this);
		byte[] data;
		// Read from its column: PduPersister cannot load a notification whose st holds a download state
		// (136) that is no m-notification-ind status.
		String location = contentLocationOf(notificationUri);
		// A uri that is not a stored notification, for example one already retrieved, is left
		// alone.
		if (location == null) return;
		try {
			// The row is marked downloading before the request, so processPending skips it
			// meanwhile.
			downloads.markState(notificationUri, DownloadManager.STATE_DOWNLOADING);
			data = httpRequest(location, null);
		} catch (IOException e) {
			Log.e(TAG, "cannot retrieve " + notificationUri, e);
			// A transient failure makes the row eligible for processPending's next pass.
			downloads.markState(notificationUri, DownloadManager.STATE_TRANSIENT_FAILURE);
			return;
		}
		try {
			GenericPdu retrieved = new PduParser(data, true).parse();
			// A response of the wrong kind is treated like one that cannot be stored: it fails for
			// good.
			if (!(retrieved instanceof RetrieveConf)) throw new MmsException("not a retrieve-conf");
			Uri uri = persister.persist(retrieved, Telephony.Mms.Inbox.CONTENT_URI, true,
					SettingsFragment.isGroupMmsEnabled(this), null);
			ContentValues values = new ContentValues(3);
			// MMS dates are stored in seconds, unlike SMS dates. For example, 1700000000123 ms is
			// stored as 1700000000.
			values.put(Telephony.Mms.DATE, System.currentTimeMillis() / 1000L);
			values.put(Telephony.Mms.READ, 0);
			values.put(Telephony.Mms.SEEN, 0);
			getContentResolver().update(uri, values, null, null);
			// The notification is deleted only after the message is stored, so any failure before
			// this point leaves it in place.
			getContentResolver().delete(notificationUri, null, null);
			long threadId = threadIdOf(uri);
			MessageLimiter.getMmsLimiter().trimThread(this, threadId);
			MessageNotifier.updateNotifications(this, threadId);
		} catch (MmsException e) {
			Log.e(TAG, "cannot store " + notificationUri, e);
			downloads.markState(notificationUri, DownloadManager.STATE_PERMANENT_FAILURE);
		}
	}

	/**
	 * Posts an outbox message to the MMSC. Accepted messages go to the sent box with the id the
	 * MMSC gave them; refused ones to the failed box.
	 */
	private void send(Uri uri) {
		PduPersister persister = PduPersister.getPduPersister(this);
		// Every path that does not end in an accepted send-conf, including a missing MMSC, ends in
		// the failed box.
		boolean sent = false;
		try {
			GenericPdu pdu = persister.load(uri);
			// A row that is not a send request returns early and stays where it is.
			if (!(pdu instanceof SendReq)) return;
			String mmsc = PreferenceManager.getDefaultSharedPreferences(this).getString("mmsc_url", null);
			if (TextUtils.isEmpty(mmsc)) throw new IOException("no MMSC set");
			byte[] response = httpRequest(mmsc, new PduComposer(this, pdu).make());
			GenericPdu conf = new PduParser(response, true).parse();
			if (conf instanceof SendConf && ((SendConf) conf).getResponseStatus() == PduHeaders.RESPONSE_STATUS_OK) {
				ContentValues values = new ContentValues(1);
				byte[] messageId = ((SendConf) conf).getMessageId();
				if (messageId != null) values.put(Telephony.Mms.MESSAGE_ID, new String(messageId));
				// The row is updated only when the MMSC returned a message id. The id is written
				// before the move to the sent box.
				if (values.size() > 0) getContentResolver().update(uri, values, null, null);
				persister.move(uri, Telephony.Mms.Sent.CONTENT_URI);
				sent = true;
			}
		} catch (MmsException e) {
			Log.e(TAG, "cannot send " + uri, e);
		} catch (IOException e) {
			Log.e(TAG, "cannot send " + uri, e);
		}
		if (!sent) {
			ContentValues values = new ContentValues(1);
			values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_FAILED);
			getContentResolver().update(uri, values, null, null);
		}
	}

	private String contentLocationOf(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, new String[] { Telephony.Mms.CONTENT_LOCATION },
				Telephony.Mms.MESSAGE_TYPE + "=" + PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND, null, null);
		if (cursor == null) return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private long threadIdOf(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, new String[] { Telephony.Mms.THREAD_ID }, null, null, null);
		// A missing row gives thread 0.
		if (cursor == null) return 0;
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * GET of url, or POST of body when it is not null; returns the response body.
	 */
	private static byte[] httpRequest(String url, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The same configured timeout bounds both connecting and each read.
			connection.setConnectTimeout(MmsConfig.getHttpSocketTimeout());
			connection.setReadTimeout(MmsConfig.getHttpSocketTimeout());
			connection.setRequestProperty("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
			connection.setRequestProperty("User-Agent", MmsConfig.getUserAgent());
			// The UA profile header is sent only when a profile URL is configured.
			if (MmsConfig.getUaProfUrl() != null)
				connection.setRequestProperty(MmsConfig.getUaProfTagName(), MmsConfig.getUaProfUrl());
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
				// The length is fixed, so the body is streamed with a Content-Length instead of
				// being buffered.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status other than 200 is an IOException: retrieval then retries later, and
			// sending marks the message failed.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) bytes.write(buffer, 0, read);
			in.close();
			return bytes.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
