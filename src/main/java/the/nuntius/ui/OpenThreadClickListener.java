/*
 * On click, builds an intent with MainActivity's blockThreadIntent helper for the stored thread,
 * passing true, starts it and then finishes the compose screen.
 */
package the.nuntius.ui;

import android.content.Intent;
import android.view.View;

import the.nuntius.MainActivity;

final class OpenThreadClickListener implements View.OnClickListener {
    /**
     * Thread id captured at construction and passed on to the intent helper.
     */
    final long threadId;
    final ComposeMessageActivity activity;

    OpenThreadClickListener(ComposeMessageActivity composeMessageActivity, long threadId) {
        this.activity = composeMessageActivity;
        this.threadId = threadId;
    }

    @Override
    public final void onClick(View view) {
        Intent blockThreadIntent = MainActivity.blockThreadIntent(this.activity, true, Long.valueOf(this.threadId));
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of the
        // target. This activity is then finished too.
        blockThreadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(blockThreadIntent);
        this.activity.finish();
    }
}
