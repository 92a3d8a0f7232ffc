/*
 * Drives the fragment's shared progress dialog from progress broadcasts carrying MAX_VALUE and
 * VALUE extras. The first broadcast creates the dialog with a cancel button wired to
 * CancelRestoreClickListener and stores it on the fragment, so later broadcasts reuse it.
 */
package the.nuntius.ui.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import the.nuntius.R;
import the.nuntius.ui.dialog.ProgressDialog;

final class ProgressReceiver extends BroadcastReceiver {
    final SettingsFragment outerFragment;

    ProgressReceiver (final SettingsFragment outerFragment) {
        this.outerFragment = outerFragment;
    }

    @Override
    public final void onReceive (final Context context, final Intent intent) {
        final int MAX_VALUE = intent.getExtras().getInt("MAX_VALUE");
        final int VALUE = intent.getExtras().getInt("VALUE");

        if (this.outerFragment.progressDialog == null) {
            this.outerFragment.progressDialog = new ProgressDialog(this.outerFragment.getActivity());
            this.outerFragment.progressDialog.setButton(this.outerFragment
                .getString(R.string.__processing_popup_cancel),
                new CancelRestoreClickListener(this));
        }

        // A VALUE of -1 skips the progress update and dismisses the dialog, and reaching MAX_VALUE
        // also dismisses it. For example, MAX_VALUE 200 with VALUE 50 shows a dialog that can't be
        // cancelled by back or outside taps, while VALUE 200 closes it.
        if (VALUE != -1) this.outerFragment.progressDialog.setProgress(MAX_VALUE, VALUE);
        if (MAX_VALUE != VALUE && -1 != VALUE) {
            this.outerFragment.progressDialog.setCancelable(false);
            this.outerFragment.progressDialog.setCanceledOnTouchOutside(false);
            this.outerFragment.progressDialog.show();
        } else {
            this.outerFragment.progressDialog.dismiss();
        }
    }
}
