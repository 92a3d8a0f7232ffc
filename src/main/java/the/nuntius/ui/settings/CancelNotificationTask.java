/*
 * Runnable posted after a restore cancel that cancels the notification with a fixed id. It reaches
 * the notification service through the cancel listener, its progress receiver and that receiver's
 * fragment.
 */
package the.nuntius.ui.settings;

import android.app.NotificationManager;
import android.content.Context;

final class CancelNotificationTask implements Runnable {
    final CancelRestoreClickListener cancelClickListener;

                                     CancelNotificationTask (final CancelRestoreClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public final void run () {
        final NotificationManager notificationManager = (NotificationManager)
            this.cancelClickListener
            .progressReceiver.outerFragment.getSystemServiceByName(
            Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(24673);
    }
}
