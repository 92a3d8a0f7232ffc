/*
 * Builds a fixed, in-memory list of rows once, in the constructor, and then serves it through the
 * AbstractCursor getters. The source cursor is read to its end and closed before any row is asked
 * for. Every number getter goes through getLong, which answers only column 0, and isNull follows
 * getString.
 */
package the.nuntius;

import android.app.SearchManager;
import android.content.Intent;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Search suggestions: the distinct words (case aside, without surrounding punctuation) of the
 * matched messages ("index_text") that contain the query, one row each. A null source cursor gives no rows.
 */
final class SuggestionsCursor extends AbstractCursor
{
    private static final String[] COLUMNS = {
        "_id",
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA,
        SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
        SearchManager.SUGGEST_COLUMN_QUERY
    };

    private final ArrayList<TrimmedEntry> rows = new ArrayList<TrimmedEntry>();

    SuggestionsCursor(SuggestionsProvider provider, Cursor src, String query)
    {
        if (src == null)
        {
            return;
        }
        try
        {
            // A missing column gives -1, which keeps the loop from running, so the cursor has no
            // rows while the source is still closed below.
            int column = src.getColumnIndex("index_text");
            // A null query becomes empty, and every word contains the empty string, so all words
            // match.
            String lowerQuery = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
            HashSet<String> seen = new HashSet<String>();
            while (column >= 0 && src.moveToNext())
            {
                String text = src.getString(column);
                if (TextUtils.isEmpty(text))
                {
                    continue;
                }
                for (String word : text.split("\\s+"))
                {
                    // Punctuation around a word is not part of it
                    word = word.replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$", "");
                    String lowerWord = word.toLowerCase(Locale.getDefault());
                    // Example with query "wor": "World!" trims to "World", matches and adds a row;
                    // a later "world" lowercases to a key already seen and is skipped, so the
                    // first spelling is kept.
                    if (lowerWord.length() > 0 && lowerWord.contains(lowerQuery) && seen.add(lowerWord))
                    {
                        // The index is the row's position in rows, so _id counts 0, 1, 2 in
                        // insertion order.
                        rows.add(new TrimmedEntry(this, rows.size(), word));
                    }
                }
            }
        }
        finally
        {
            src.close();
        }
    }

    @Override
    public int getCount()
    {
        return rows.size();
    }

    @Override
    public String[] getColumnNames()
    {
        return COLUMNS;
    }

    @Override
    public String getString(int column)
    {
        // The cursor must be moved onto a row first; at the starting position -1, rows.get throws.
        TrimmedEntry entry = rows.get(getPosition());
        switch (column)
        {
            case 0:
                return String.valueOf(entry.index);
            case 3:
                return Intent.ACTION_SEARCH;
            case 1:
            case 4:
                return entry.text;
            // Column 2, the intent data, has no value, so isNull is true for it on every row.
            default:
                return null;
        }
    }

    @Override
    public short getShort(int column)
    {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column)
    {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column)
    {
        return column == 0 ? rows.get(getPosition()).index : 0;
    }

    @Override
    public float getFloat(int column)
    {
        return getLong(column);
    }

    @Override
    public double getDouble(int column)
    {
        return getLong(column);
    }

    @Override
    public boolean isNull(int column)
    {
        return getString(column) == null;
    }
}
