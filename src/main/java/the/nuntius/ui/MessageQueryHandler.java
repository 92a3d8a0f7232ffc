package the.nuntius.ui;

import android.content.AsyncQueryHandler;
import android.database.Cursor;

/**
 * Runs the message list query off the UI thread and hands the cursor to the activity.
 */
final class MessageQueryHandler extends AsyncQueryHandler {
    /**
     * Token passed with the list query; onQueryComplete ignores it and the cookie, so every
     * finished query reaches the activity.
     */
    static final int MESSAGE_LIST_QUERY_TOKEN = 9527;
    final ComposeMessageActivity activity;

    MessageQueryHandler(ComposeMessageActivity composeMessageActivity) {
        super(composeMessageActivity.getContentResolver());
        this.activity = composeMessageActivity;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        this.activity.onMessagesLoaded(cursor);
    }
}
