package the.nuntius.ui;

import android.net.Uri;

import java.util.ArrayList;

final class AddUriListTask implements Runnable {
    final int count;
    final String type;
    final ArrayList uris;
    final ComposeMessageActivity activity;

    AddUriListTask(ComposeMessageActivity composeMessageActivity, int i2, ArrayList arrayList, String str) {
        this.activity = composeMessageActivity;
        this.count = i2;
        this.uris = arrayList;
        this.type = str;
    }

    @Override
    public final void run() {
        int i2 = 0;
        // Runs for count items, not the list size, so count above uris.size() throws
        // IndexOutOfBoundsException.
        while (i2 < this.count) {
            Uri uri = (Uri) this.uris.get(i2);
            this.activity.addAttachment(this.type, uri, true);
            i2++;
        }
    }
}
