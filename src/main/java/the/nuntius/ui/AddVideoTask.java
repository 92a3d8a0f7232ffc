/*
 * Runnable that adds a video later: it passes the stored Uri to the activity's addVideo, with
 * append fixed to false at construction.
 */
package the.nuntius.ui;

import android.net.Uri;

final class AddVideoTask implements Runnable {
    final boolean append;
    final Uri uri;
    final ComposeMessageActivity activity;

    AddVideoTask(ComposeMessageActivity composeMessageActivity, Uri uri) {
        this.activity = composeMessageActivity;
        this.uri = uri;
        this.append = false;
    }

    @Override
    public final void run() {
        this.activity.addVideo(this.uri, this.append);
    }
}
