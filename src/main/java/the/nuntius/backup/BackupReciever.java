package the.nuntius.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the daily backup alarm and of the manual backup row: starts BackupService.
 */
public class BackupReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Never runs beside a restore.
        if (RestoreService.isRunning()) return;
        // The flag is set before the service starts, so isRunning is true at once.
        BackupService.prepare();
        context.startService(new Intent(context, BackupService.class));
    }
}
