/*
 * Refreshes the settings screen's last-backup row whenever its broadcast arrives, ignoring the
 * intent's contents and calling back into the owning fragment.
 */
package the.nuntius.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BackupStatusReceiver extends BroadcastReceiver {
    final SettingsFragment outerFragment;

    BackupStatusReceiver (final SettingsFragment outerFragment) {
        this.outerFragment = outerFragment;
    }

    @Override
    public final void onReceive (final Context context, final Intent intent) {
        outerFragment.showLastBackup();
    }
}
