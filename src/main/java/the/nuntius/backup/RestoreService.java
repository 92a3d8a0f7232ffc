/*
 * Runs at most one RestoreTask at a time over three backup stores, opened with the same file,
 * table and column names that BackupService writes. It gives the task duplicate checks against the
 * SMS and MMS providers and a progress notification. The static running flag is set when a restore
 * starts and cleared by markFinished, which a cancel request calls. All three flag accessors lock
 * the class, so readers such as BackupReciever see a consistent value.
 */
package the.nuntius.backup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.Telephony;

import the.nuntius.R;

/**
 * Restores the messages of the backup stores. An intent with KEY_REQUEST_CANCEL_RESTORE stops
 * the running restore after its current message.
 */
public class RestoreService extends Service {

    public static final String TAG = "RestoreService";
    // CancelNotificationTask clears the same id.
    static final int NOTIFICATION_ID = 24673;

    private static boolean running = false;

    BackupDatabase smsBackup;
    BackupDatabase mmsBackup;
    BackupDatabase partBackup;
    private RestoreTask task;

    public static synchronized void prepare() {
        running = true;
    }

    public static synchronized boolean isRunning() {
        return running;
    }

    static synchronized void markFinished() {
        running = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel only clears the flag; when no task exists the service stops at once, otherwise it
        // is left running here.
        if (intent != null && intent.getBooleanExtra("KEY_REQUEST_CANCEL_RESTORE", false)) {
            markFinished();
            if (task == null) stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A start while a restore is in progress is ignored, so the stores are never reopened and
        // no second task starts.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            // Set before the task runs, so isRunning is already true for anyone who checks as soon
            // as the service starts.
            prepare();
            smsBackup = new BackupDatabase().open(false);
            mmsBackup = new BackupDatabase("mms_backup.db", "BACKUP_MMS_TABLE", "pdu TEXT, addr TEXT").open(false);
            partBackup = new BackupDatabase("part_backup.db", "BACKUP_PART_TABLE",
                    "pdu_id INTEGER, part TEXT, _data TEXT").open(false);
            task = new RestoreTask(this);
            task.execute();
        }
        return START_NOT_STICKY;
    }

    final boolean smsExists(String date, String address) {
        // A message counts as present when any row has the same date and address, both bound as
        // string arguments.
        Cursor cursor = getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[] {Telephony.Sms._ID},
                Telephony.Sms.DATE + "=? AND " + Telephony.Sms.ADDRESS + "=?", new String[] {date, address}, null);
        return exists(cursor);
    }

    final boolean mmsExists(String date, String trId) {
        // A null transaction id needs IS NULL, since "=?" cannot match null; with trId null the
        // arguments are just {date}.
        String selection = Telephony.Mms.DATE + "=? AND " + Telephony.Mms.TRANSACTION_ID
                + (trId == null ? " IS NULL" : "=?");
        String[] args = trId == null ? new String[] {date} : new String[] {date, trId};
        Cursor cursor = getContentResolver().query(Telephony.Mms.CONTENT_URI, new String[] {Telephony.Mms._ID},
                selection, args, null);
        return exists(cursor);
    }

    /**
     * A null cursor from a failed query counts as absent; the cursor is closed in every other
     * case.
     */
    private static boolean exists(Cursor cursor) {
        if (cursor == null) return false;
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 0..99 shows the progress; 100 and -1 end the notification.
     */
    final void updateProgress(int progress) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Any value outside 0..99, such as 100, -1 or 150, removes the notification instead.
        if (progress >= 0 && progress < 100) {
            // Ongoing keeps the user from swiping the bar away while the restore runs.
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(getString(R.string.__setting_restore_manual))
                    .setOngoing(true)
                    .setProgress(100, progress, false)
                    .build();
            manager.notify(NOTIFICATION_ID, notification);
        } else {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
