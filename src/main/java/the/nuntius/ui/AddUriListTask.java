/*
 * Adds a batch of Uris as attachments of one shared type by calling the activity's addAttachment
 * once per Uri, each time with append set to true.
 */
package the.nuntius.ui;

import android.net.Uri;

import java.util.ArrayList;

final class AddUriListTask implements Runnable {
    final int count;
    final String type;
    final ArrayList<Uri> uris;
    final ComposeMessageActivity activity;

    AddUriListTask(ComposeMessageActivity composeMessageActivity, int count, ArrayList<Uri> uris, String type) {
        this.activity = composeMessageActivity;
        this.count = count;
        this.uris = uris;
        this.type = type;
    }

    @Override
    public final void run() {
        int i = 0;
        // Only the first count entries are read; a count larger than the list size makes get throw
        // IndexOutOfBoundsException.
        while (i < this.count) {
            Uri uri = this.uris.get(i);
            this.activity.addAttachment(this.type, uri, true);
            i++;
        }
    }
}
