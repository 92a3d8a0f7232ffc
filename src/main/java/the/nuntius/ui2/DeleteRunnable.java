/*
 * When run, deletes the rows matching a selection from a content URI, using the host's context and
 * content resolver.
 */
package the.nuntius.ui2;

import android.database.sqlite.SqliteWrapper;
import android.net.Uri;

final class DeleteRunnable implements Runnable {
    final MessageStore host;
    final Uri uri;
    final String where;
    /**
     * Always null, so the where text must hold its values literally, with no ? placeholders.
     */
    final String[] whereArgs = null;

    DeleteRunnable(MessageStore host, Uri uri, String where) {
        this.host = host;
        this.uri = uri;
        this.where = where;
    }

    @Override
    public final void run() {
        SqliteWrapper.delete(this.host.context, this.host.contentResolver, this.uri, this.where, this.whereArgs);
    }
}
