/*
 * Runnable that adds one attachment later: it hands the stored type and Uri to the activity's
 * addAttachment with append false, where AddUriListTask passes true.
 */
package the.nuntius.ui;

import android.net.Uri;

final class AddUriTask implements Runnable {
    final String type;
    final Uri uri;
    final ComposeMessageActivity activity;

    AddUriTask(ComposeMessageActivity composeMessageActivity, String str, Uri uri) {
        this.activity = composeMessageActivity;
        this.type = str;
        this.uri = uri;
    }

    @Override
    public final void run() {
        this.activity.addAttachment(this.type, this.uri, false);
    }
}
