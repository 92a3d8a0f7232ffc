package the.nuntius.backup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import the.nuntius.R;

/**
 * Backs up all SMS and MMS into the stores under Messages_Backup, showing its progress in a
 * notification. running is set by prepare before the service starts and cleared when the
 * backup ends or fails.
 */
public class BackupService extends Service {

    /**
     * This differs from RestoreService's 24673, so the two notifications never replace each other.
     */
    static final int NOTIFICATION_ID = 24672;

    /**
     * Read and written only through the synchronized accessors, under the class lock.
     */
    private static boolean running = false;

    BackupDatabase smsDatabase;
    BackupDatabase mmsDatabase;
    BackupDatabase attachmentStore;
    private BackupTask task;

    public static synchronized void prepare() {
        running = true;
    }

    public static synchronized void reset() {
        running = false;
    }

    public static synchronized boolean isRunning() {
        return running;
    }

    /**
     * The service is started only; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a task is pending or running is ignored. Only the first start, or one
        // after the task finished, opens the stores and runs a new task.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            prepare();
            smsDatabase = new BackupDatabase().open(true);
            mmsDatabase = new BackupDatabase("mms_backup.db", "BACKUP_MMS_TABLE", "pdu TEXT, addr TEXT").open(true);
            attachmentStore = new BackupDatabase("part_backup.db", "BACKUP_PART_TABLE",
                    "pdu_id INTEGER, part TEXT, _data TEXT").open(true);
            task = new BackupTask(this);
            task.execute();
        }
        // If the process is killed, the service is not recreated, so an interrupted backup is not
        // resumed.
        return START_NOT_STICKY;
    }

    /**
     * 0..99 shows the progress, 100 records the time of this backup and tells the settings
     * screen, -1 means cancelled or failed.
     */
    final void setProgress(int progress) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(getString(R.string.__setting_backup_manual));
        // Any value outside 0..100, not only -1, just clears the notification.
        if (progress >= 0 && progress < 100) {
            builder.setOngoing(true).setProgress(100, progress, false);
            manager.notify(NOTIFICATION_ID, builder.build());
        } else if (progress == 100) {
            // apply updates the in-memory preferences at once and writes to disk later, so readers
            // woken by the broadcast already see the new time.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putLong("last_back_up", System.currentTimeMillis()).apply();
            sendBroadcast(new Intent("com.evberia.mms.update_setting_backup_ui"));
            manager.cancel(NOTIFICATION_ID);
        } else {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
