package the.nuntius.transaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.TextUtils;

import java.util.HashSet;

import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.provider.ThreadAttributeColumns;
import the.nuntius.ui.ComposeMessageActivity;
import the.nuntius.ui.settings.SettingsFragment;
import the.nuntius.ui2.ContactCache;

/**
 * The new-message notification: one notification for all unread inbox messages, built from the
 * notification, preview, ringtone and vibrate settings. Threads of the secret box (attribute 3)
 * show a generic text; blocked threads (attribute 2) are not counted and only raise the silent
 * blocked-message notification.
 */
public final class MessageNotifier {

	/**
	 * Separate ids let the blocked notice and the main notification show together and be cleared
	 * apart.
	 */
	static final int NOTIFICATION_ID = 123;
	// ConversationFragment clears this one through TransactionNotifier when the list starts.
	static final int BLOCKED_NOTIFICATION_ID = 239;

	/**
	 * Brings the notification in line with the store at start, silently.
	 */
	public static void init(Context context) {
		// -2 fails every "> 0" check, so this raises no blocked notice, ticker, sound or
		// vibration.
		updateNotifications(context, -2L);
	}

	/**
	 * Rebuilds the notification. newThreadId is the thread that just received a message, which
	 * makes the notification sound; -2 refreshes it silently.
	 */
	public static void updateNotifications(Context context, long newThreadId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Turning notifications off cancels only the main one; a blocked notice already shown
		// stays.
		if (!SettingsFragment.isNotificationEnabled(context)) {
			manager.cancel(NOTIFICATION_ID);
			return;
		}
		HashSet<Long> blocked = threadsWithAttribute(context, 2);
		HashSet<Long> secret = threadsWithAttribute(context, 3);

		// A new message in a blocked thread raises only the silent notice; the main notification
		// is still rebuilt below, without sound.
		if (newThreadId > 0 && blocked.contains(newThreadId)) {
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(context.getString(R.string.notification_blocked_title))
					.setContentText(context.getString(R.string.notification_blocked_text))
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, BLOCKED_NOTIFICATION_ID, MainActivity.blockIntent(context),
							PendingIntent.FLAG_UPDATE_CURRENT))
					.build();
			manager.notify(BLOCKED_NOTIFICATION_ID, notification);
		}

		int count = 0;
		HashSet<Long> threads = new HashSet<Long>();
		// Starts at -1 so that the first real date wins the comparison.
		long latestDate = -1;
		long latestThread = 0;
		String latestAddress = null;
		String latestBody = null;

		Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
				new String[] { "thread_id", "address", "body", "date" }, "read=0", null, "date DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					long threadId = cursor.getLong(0);
					if (blocked.contains(threadId)) continue;
					count++;
					threads.add(threadId);
					// The comparison is strict, so on equal dates the SMS read first keeps the
					// latest slot ahead of any MMS.
					if (cursor.getLong(3) > latestDate) {
						latestDate = cursor.getLong(3);
						latestThread = threadId;
						latestAddress = cursor.getString(1);
						latestBody = cursor.getString(2);
					}
				}
			} finally {
				cursor.close();
			}
		}
		// MMS dates are in seconds.
		cursor = context.getContentResolver().query(Telephony.Mms.Inbox.CONTENT_URI,
				new String[] { "_id", "thread_id", "sub", "date" }, "read=0 AND (m_type=130 OR m_type=132)", null, "date DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					long threadId = cursor.getLong(1);
					if (blocked.contains(threadId)) continue;
					count++;
					threads.add(threadId);
					// Seconds are multiplied to match SMS milliseconds: 1500 s becomes 1500000 ms.
					if (cursor.getLong(3) * 1000 > latestDate) {
						latestDate = cursor.getLong(3) * 1000;
						latestThread = threadId;
						// The sender is looked up only when this MMS becomes the latest, with one
						// extra query each time.
						latestAddress = mmsSender(context, cursor.getLong(0));
						latestBody = cursor.getString(2);
					}
				}
			} finally {
				cursor.close();
			}
		}

		if (count == 0) {
			manager.cancel(NOTIFICATION_ID);
			return;
		}

		// Only the latest message's thread decides the generic text. Messages from other secret
		// threads still add to the count.
		boolean isSecret = secret.contains(latestThread);
		String title;
		String text;
		if (isSecret) {
			title = context.getString(R.string.new_message);
			text = context.getString(R.string.notification_secret_text);
		} else {
			title = TextUtils.isEmpty(latestAddress) ? context.getString(R.string.new_message)
					: ContactCache.get(latestAddress, true).getDisplayName();
			// With preview off or a null body, the generic text is shown.
			text = SettingsFragment.isPreviewEnabled(context) && latestBody != null ? latestBody
					: context.getString(R.string.new_message);
		}
		if (count > 1) text = context.getString(R.string.notification_count, count) + " " + text;

		Intent clickIntent;
		// Unread messages in several threads open the main list; a single thread opens directly.
		if (threads.size() > 1) {
			clickIntent = new Intent(context, MainActivity.class);
		} else if (isSecret) {
			// The secret box opens behind its pattern; secretThreadIntent would move a thread into it.
			clickIntent = MainActivity.secretBoxIntent(context);
		} else {
			clickIntent = ComposeMessageActivity.createIntent(context, latestThread, 0);
		}
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(text)
				.setNumber(count)
				.setWhen(latestDate)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		// Ticker, sound and vibration come only with a new message in a thread that is not
		// blocked; refreshes stay silent.
		if (newThreadId > 0 && !blocked.contains(newThreadId)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The ticker of a secret thread shows only the generic title, with no preview.
			builder.setTicker(isSecret ? title : title + ": " + text);
			String ringtone = prefs.getString("pref_key_ringtone", null);
			if (!TextUtils.isEmpty(ringtone)) builder.setSound(Uri.parse(ringtone));
			// This replaces all defaults with vibration only; the sound comes from setSound alone.
			if (prefs.getBoolean("pref_key_vibrate", false)) builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Marks every message of the thread read and seen, then refreshes the notification.
	 */
	public static void markAsRead(Context context, long threadId) {
		ContentValues values = new ContentValues(2);
		values.put("read", 1);
		values.put("seen", 1);
		String[] args = new String[] { String.valueOf(threadId) };
		// Only rows still unread or unseen are updated, so messages already marked are not written
		// again.
		context.getContentResolver().update(Telephony.Sms.CONTENT_URI, values, "thread_id=? AND (read=0 OR seen=0)", args);
		context.getContentResolver().update(Telephony.Mms.CONTENT_URI, values, "thread_id=? AND (read=0 OR seen=0)", args);
		updateNotifications(context, -2L);
	}

	private static HashSet<Long> threadsWithAttribute(Context context, int attribute) {
		HashSet<Long> result = new HashSet<Long>();
		Cursor cursor = context.getContentResolver().query(ThreadAttributeColumns.CONTENT_URI,
				new String[] { ThreadAttributeColumns.THREAD_ID }, ThreadAttributeColumns.ATTRIBUTE + "=?",
				new String[] { String.valueOf(attribute) }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) result.add(cursor.getLong(0));
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The "from" address (type 137) of an MMS.
	 */
	static String mmsSender(Context context, long msgId) {
		// Takes the first matching address row; the result is null when the query fails or finds
		// no row.
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/" + msgId + "/addr"),
				new String[] { "address" }, "type=137", null, null);
		if (cursor == null) return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
