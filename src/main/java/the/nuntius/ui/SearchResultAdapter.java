/*
 * Binds each search result row. It looks up the sender address in the contact cache to get a
 * display name and shows the message body as a snippet marked with the query. It asks the activity
 * to draw the thread's avatar and attaches a click listener that opens the thread. The column
 * indexes are fixed at construction from the query cursor and read on every bind.
 */
package the.nuntius.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import the.nuntius.R;
import the.nuntius.ui.widget.RoundContactBadge;
import the.nuntius.ui2.ContactCache;

final class SearchResultAdapter extends CursorAdapter {
    final SearchQueryHandler queryHandler;
    /**
     * This and the other column fields are positions in the result cursor, and they must match the
     * cursor given to this adapter.
     */
    final int addressColumn;
    final int bodyColumn;
    final String query;
    final int threadIdColumn;
    final int idColumn;

    SearchResultAdapter(SearchQueryHandler searchQueryHandler, Context context, Cursor cursor, int addressColumn, int bodyColumn, String query, int threadIdColumn, int idColumn) {
        // Passing true turns on auto-requery, so the adapter refreshes when the cursor's content
        // changes.
        super(context, cursor, true);
        this.queryHandler = searchQueryHandler;
        this.addressColumn = addressColumn;
        this.bodyColumn = bodyColumn;
        this.query = query;
        this.threadIdColumn = threadIdColumn;
        this.idColumn = idColumn;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ContactCache contact;
        TextView nameView = (TextView) view.findViewById(R.id.title);
        MessageSearchActivity.TextViewSnippet snippetView = (MessageSearchActivity.TextViewSnippet) view.findViewById(R.id.subtitle);
        RoundContactBadge avatar = (RoundContactBadge) view.findViewById(R.id.avatar);
        TextView initialView = (TextView) view.findViewById(R.id.tv_avatar);
        String address = cursor.getString(this.addressColumn);
        if (address != null) {
            contact = ContactCache.get(address, false);
        } else {
            // With no address there is no contact, so the name shows as an empty string.
            contact = null;
        }
        nameView.setText(contact != null ? contact.getDisplayName() : "");
        snippetView.setSnippet(cursor.getString(this.bodyColumn), this.query);
        long threadId = cursor.getLong(this.threadIdColumn);
        long id = cursor.getLong(this.idColumn);
        this.queryHandler.activity.bindAvatar(threadId, avatar, initialView, nameView);
        // A new listener is made on each bind, because list rows are reused for different results.
        view.setOnClickListener(new SearchResultClickListener(this, threadId, id));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // The row is inflated without being attached, and the list adds it itself.
        return LayoutInflater.from(context).inflate(R.layout.search_item, viewGroup, false);
    }
}
