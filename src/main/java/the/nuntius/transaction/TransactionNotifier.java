package the.nuntius.transaction;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Removes one of the app's notifications, e.g. the blocked-message one when the list is shown.
 */
public final class TransactionNotifier {

	/**
	 * The id must match the one the notification was posted with. Only a notification posted
	 * without a tag is cancelled.
	 */
	public static void cancel(Context context, int notificationId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
	}
}
