/*
 * Leaves the compose screen: it returns to the conversation list unless the launching intent
 * carries a non-empty "highlight" extra, in which case the activity only finishes.
 */
package the.nuntius.ui;

import android.text.TextUtils;

final class HighlightFinishTask implements Runnable {
    final ComposeMessageActivity activity;

    HighlightFinishTask(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void run() {
        if (this.activity.getIntent() == null || TextUtils.isEmpty(this.activity.getIntent().getStringExtra("highlight"))) {
            this.activity.returnToConversationList();
        } else {
            this.activity.finish();
        }
    }
}
