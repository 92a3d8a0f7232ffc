/*
 * Serves search suggestions by passing the typed text to the system mms-sms provider's
 * searchSuggest query and wrapping its cursor. It supports only reads; its write methods change
 * nothing.
 */
package the.nuntius;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SuggestionsProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri, projection, selection and sort order are ignored; selectionArgs must hold at
        // least one element, whose text is URI-encoded into the pattern parameter.
        Uri smsContentUri = Uri.parse(String.format("content://mms-sms/searchSuggest?pattern=%s", Uri.encode(selectionArgs[0])));
        Cursor contentResolverCursor = getContext().getContentResolver().query(smsContentUri, null, null, null, null);
        // The typed text is passed on with the result so SuggestionsCursor receives it with the
        // rows.
        return new SuggestionsCursor(this, contentResolverCursor, selectionArgs[0]);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
