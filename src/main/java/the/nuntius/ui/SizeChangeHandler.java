/*
 * Reacts to size changes of the compose view: unless ignoreSizeChange is set, a height drop of
 * more than 200 reloads messages and draft with code 3, and every change schedules a scroll to the
 * end 200 ms later.
 */
package the.nuntius.ui;

import android.util.Log;

final class SizeChangeHandler implements SizeChangeListener {
    final ComposeMessageActivity activity;

    SizeChangeHandler(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final void setBounds(int w, int h, int oldw, int oldh) {
        if (Log.isLoggable("Mms:app", Log.VERBOSE)) {
            Log.v("Mms/compose", "onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        }
        // For example, oldh 1800 and h 1000 give 800, so a reload runs; a growth gives a negative
        // value and never does.
        if (!this.activity.ignoreSizeChange && oldh - h > 200) {
            this.activity.loadMessagesAndDraft(3);
        }
        DelayedHeightTask delayedHeightTask = new DelayedHeightTask(this, h - oldh);
        this.activity.messageListView.postDelayed(delayedHeightTask, 200);
    }
}
