/*
 * An ordered list of contacts with two views of it: formatNames joins the contacts' names with a
 * separator, and getNumbers copies their numbers into an array in the same order. fromUris builds
 * a list from a picker's result. It queries each contact data URI for its phone number and adds
 * one ContactCache entry per number it finds.
 */
package the.nuntius.ui2;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The recipients of a conversation or of a new message, in order.
 */
public class RecipientList extends ArrayList<ContactCache> {

    /**
     * The separator goes only between names, so one contact gives its name alone and an empty list
     * gives an empty string; names A and B with ", " give "A, B".
     */
    public final String formatNames(String separator) {
        StringBuilder names = new StringBuilder();
        for (ContactCache contact : this) {
            if (names.length() > 0) {
                names.append(separator);
            }
            names.append(contact.getName());
        }
        return names.toString();
    }

    /**
     * Index i of the array matches position i of the list, and an empty list gives a zero-length
     * array.
     */
    public final String[] getNumbers() {
        String[] numbers = new String[size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = get(i).getNumber();
        }
        return numbers;
    }

    /**
     * Reads the phone number of each picked contact data URI; URIs that give no number are skipped.
     */
    public static RecipientList fromUris(Parcelable[] uris) {
        RecipientList list = new RecipientList();
        if (uris == null) {
            return list;
        }
        for (Parcelable item : uris) {
            if (!(item instanceof Uri)) {
                continue;
            }
            Cursor cursor = ContactCache.getContext().getContentResolver().query((Uri) item,
                    new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor == null) {
                continue;
            }
            try {
                // moveToFirst is false for a cursor with no rows; only the first row is read, and
                // a null or empty number adds nothing.
                if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    list.add(ContactCache.get(cursor.getString(0), true));
                }
            } finally {
                // Closed in finally, so the cursor is released even when ContactCache.get throws.
                cursor.close();
            }
        }
        return list;
    }
}
