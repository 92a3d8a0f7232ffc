/*
 * Lists the contacts matching the typed text for a drop-down, one entry per phone number together
 * with its contact photo. The Filter's performFiltering queries the contacts provider off the UI
 * thread, and publishResults swaps in the new list and notifies the view.
 */
package the.nuntius.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.ex.chips.RecipientEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The contacts whose name or phone number matches the typed text, one entry per number.
 */
public class RecipientAdapter extends BaseAdapter implements Filterable {
    /**
     * The query reads columns by index, so this order must match getString(0), getString(1) and
     * getLong(2).
     */
    private static final String[] PROJECTION = {
            Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID
    };

    private final Context context;
    private final ContentResolver resolver;
    private List<RecipientEntry> entries = new ArrayList<RecipientEntry>();
    private Filter filter;

    public RecipientAdapter(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public RecipientEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever a new filter result is published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be the TextView inflated from the same one-line layout.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
        RecipientEntry entry = getItem(position);
        view.setText(entry.getDisplayName() + " " + entry.getDestination());
        return view;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused for every filtering.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    List<RecipientEntry> query(CharSequence constraint) {
        List<RecipientEntry> found = new ArrayList<RecipientEntry>();
        // The typed text is URI-encoded as one path segment of the phone filter URI.
        Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(constraint.toString()));
        Cursor cursor = resolver.query(uri, PROJECTION, null, null, null);
        // A null cursor gives an empty list.
        if (cursor == null) {
            return found;
        }
        try {
            while (cursor.moveToNext()) {
                // The photo is read for every row while filtering, one stream per contact.
                found.add(RecipientEntry.constructTopLevelEntry(cursor.getString(0), cursor.getString(1),
                        loadPhoto(cursor.getLong(2))));
            }
        } finally {
            cursor.close();
        }
        return found;
    }

    /**
     * Returns null when the contact has no photo or when reading it fails.
     */
    private byte[] loadPhoto(long contactId) {
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // already read
            }
        }
    }

    private final class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Null or empty text skips the query, so clearing the field empties the list.
            List<RecipientEntry> found = constraint == null || constraint.length() == 0
                    ? new ArrayList<RecipientEntry>() : query(constraint);
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The list is replaced whole rather than changed in place, so
            // getCount and getItem see one result set.
            entries = (List<RecipientEntry>) results.values;
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Picking an entry puts its number, not its name, into the text field.
            return ((RecipientEntry) resultValue).getDestination();
        }
    }
}
