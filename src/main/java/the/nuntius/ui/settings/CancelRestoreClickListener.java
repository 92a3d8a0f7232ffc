/*
 * Handles the progress dialog's cancel button. It sends RestoreService a start request carrying
 * the cancel-restore flag, then posts CancelNotificationTask to run one second later. The fragment
 * and its activity are reached through the owning ProgressReceiver.
 */
package the.nuntius.ui.settings;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import the.nuntius.backup.RestoreService;

final class CancelRestoreClickListener implements android.view.View.OnClickListener {
    final ProgressReceiver progressReceiver;

                           CancelRestoreClickListener (final ProgressReceiver progressReceiver) {
        this.progressReceiver = progressReceiver;
    }

    @Override
    public final void onClick (final View v) {
        final Intent pauseServiceIntent = new Intent(this.progressReceiver.outerFragment
            .getActivity(), RestoreService.class);
        pauseServiceIntent.putExtra("KEY_REQUEST_CANCEL_RESTORE", true);
        this.progressReceiver.outerFragment.getActivity().startService(pauseServiceIntent);

        // remove the restore notification shortly after cancelling
        final Handler handler = new Handler();
        handler.postDelayed(new CancelNotificationTask(this), 1000);
    }
}
