/*
 * Adapts a cursor of conversations to list rows. Each row is inflated from the conversation_item
 * layout and bound to a Conversation built from the cursor's current row, together with the
 * multi-select flag. Rows sent to the recycler's scrap heap are unbound. Cursor content changes
 * are passed to an optional callback.
 */
package the.nuntius.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import the.nuntius.R;
import the.nuntius.ui2.Conversation;

/**
 * Binds the threads cursor to ConversationItem rows.
 */
public final class ConversationAdapter extends CursorAdapter implements AbsListView.RecyclerListener {

    private final LayoutInflater inflater;
    private ConversationCallback callback;
    private boolean multiSelectMode;

    public ConversationAdapter(Context context) {
        // No cursor at first; the flag makes the framework call onContentChanged when the cursor's
        // data changes.
        super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.conversation_item, parent, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The cast throws if the layout's root view is not a ConversationItem.
        ConversationItem item = (ConversationItem) view;
        // The mode is read only at bind time, so a change shows on rows only once they are
        // rebound.
        item.setIsChoiceMode(multiSelectMode);
        item.bind(context, Conversation.from(context, cursor));
    }

    @Override
    public final void onMovedToScrapHeap(View view) {
        if (view instanceof ConversationItem) {
            ((ConversationItem) view).unbind();
        }
    }

    /** A null callback stops the change reports. */
    public final void setCallback(ConversationCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final void onContentChanged() {
        // The base requery is not called here, so nothing refreshes unless a callback is set.
        if (callback != null) {
            callback.onRefresh();
        }
    }

    public final Cursor getCurrentCursor() {
        return getCursor();
    }

    public final void setCursor(Cursor cursor) {
        // changeCursor also closes the previous cursor.
        changeCursor(cursor);
    }

    public final void setMultiSelectMode(boolean multiSelectMode) {
        this.multiSelectMode = multiSelectMode;
    }

    /** Unchecks every conversation of the current cursor. */
    public final void clearChecked() {
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        // The position is saved so that callers reading the cursor find it on the same row
        // afterwards, including -1 for before-first.
        int position = cursor.getPosition();
        for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            Conversation.from(mContext, cursor).setChecked(false);
        }
        cursor.moveToPosition(position);
    }
}
