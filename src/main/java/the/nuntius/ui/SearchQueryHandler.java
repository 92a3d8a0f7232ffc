/*
 * Handles a finished message search on the handler's thread. It keeps only the result rows that
 * have a thread id by copying them into an in-memory cursor. It then puts a new result adapter on
 * the search activity, giving it the column positions it needs. If the search found anything, the
 * query is saved to the app's recent search suggestions with a label built from the count and the
 * query.
 */
package the.nuntius.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchRecentSuggestions;

import the.nuntius.MmsApp;
import the.nuntius.R;

final class SearchQueryHandler extends AsyncQueryHandler {
    final MessageSearchActivity activity;

    SearchQueryHandler(MessageSearchActivity messageSearchActivity, ContentResolver contentResolver) {
        super(contentResolver);
        this.activity = messageSearchActivity;
    }

    @Override
    protected final void onQueryComplete(int i, Object obj, Cursor cursor) {
        // The cookie is the query text that was passed when the query started.
        String str = (String) obj;
        // A failed query gives a null cursor, which shows as no results.
        int columnIndex = cursor == null ? -1 : cursor.getColumnIndex("thread_id");
        int columnIndex2 = cursor == null ? -1 : cursor.getColumnIndex("address");
        int columnIndex3 = cursor == null ? -1 : cursor.getColumnIndex("body");
        int columnIndex4 = cursor == null ? -1 : cursor.getColumnIndex("_id");
        if (cursor != null) {
            String[] columnNames = cursor.getColumnNames();
            // The initial capacity of 1 is only a starting size, and the cursor grows as rows are
            // added.
            MatrixCursor matrixCursor = new MatrixCursor(columnNames, 1);
            // Copy only the rows that belong to a thread
            if (cursor.moveToFirst()) {
                do {
                    // Rows whose thread_id is null are dropped, so the count below covers only
                    // kept rows: 5 hits with 2 null thread ids give 3.
                    if (!cursor.isNull(columnIndex)) {
                        MatrixCursor.RowBuilder newRow = matrixCursor.newRow();
                        for (String string : columnNames) {
                            // Every value is copied as a string, whatever its type in the source
                            // cursor.
                            newRow.add(cursor.getString(cursor.getColumnIndex(string)));
                        }
                    }
                } while (cursor.moveToNext());
            }
            // The source cursor is closed once copied, and only the copy is passed on.
            cursor.close();
            cursor = matrixCursor;
        }
        // A null cursor counts as zero results, so nothing is saved to the search history.
        int count = cursor == null ? 0 : cursor.getCount();
        // The column indexes come from the source cursor, and they still hold because the copy
        // uses the same column names in the same order.
        this.activity.setListAdapter(new SearchResultAdapter(this, this.activity, cursor, columnIndex2, columnIndex3, str, columnIndex, columnIndex4));
        if (count > 0) {
            SearchRecentSuggestions searchSuggestions = ((MmsApp) this.activity.getApplication()).getSearchSuggestions();
            if (searchSuggestions != null) {
                searchSuggestions.saveRecentQuery(str, this.activity.getString(R.string.search_history, new Object[]{Integer.valueOf(count), str}));
            }
        }
    }
}
