/*
 * Shows the too_many_unsent_mms string in a Toast of LENGTH_LONG when run, with the activity as
 * its context.
 */
package the.nuntius.ui;

import android.widget.Toast;

import the.nuntius.R;

final class TooManyUnsentToastTask implements Runnable {
    final ComposeMessageActivity activity;

    TooManyUnsentToastTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        Toast.makeText(this.activity, R.string.too_many_unsent_mms, Toast.LENGTH_LONG).show();
    }
}
