/*
 * Exposes the app's SQLite database through a content provider under the authority "the.nuntius".
 * The first path segment of a URI names the table, and an optional second numeric segment names a
 * row _id. Each of query, insert, update and delete checks the URI against the static matcher,
 * builds its table and WHERE clause from the segments, and runs it on the database from the helper
 * that onCreate obtains. Writes that change rows notify observers of the URI, and query registers
 * its cursor for those same notifications. openFile reads a row's _data path through query and
 * opens it only when it resolves inside the app's private parts directory.
 */
package the.nuntius.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class DbProvider extends ContentProvider {
	public static final String TAG = DbProvider.class.getSimpleName();
	
	/**
	 * Only the thread_attribute and important_threads paths are registered, each with or without a
	 * trailing "#" id. A matched URI's first segment is therefore one of these two table names,
	 * and a second segment, when present, is all digits.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private static final int MMS_COM_PART = 9;

	private static final int THREAD_ATTRIBUTE = 10;
	private static final int THREAD_ATTRIBUTE_ID = 11;
	
	private static final int IMPORTANT_THREADS = 12;
	private static final int IMPORTANT_THREADS_ID = 13;
	
	static {
		uriMatcher.addURI("the.nuntius", ThreadAttributeColumns.TABLE_NAME, THREAD_ATTRIBUTE);
		uriMatcher.addURI("the.nuntius", ThreadAttributeColumns.TABLE_NAME + "/#", THREAD_ATTRIBUTE_ID);
		
		uriMatcher.addURI("the.nuntius", "important_threads", IMPORTANT_THREADS);
		uriMatcher.addURI("the.nuntius", "important_threads/#", IMPORTANT_THREADS_ID);
	}
	
	/**
	 * Set in onCreate; query, insert, update and delete all open the database through it.
	 */
	private SQLiteOpenHelper dbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriMatchCode = uriMatcher.match(uri);
		
		if (uriMatchCode == UriMatcher.NO_MATCH) {
			throw new UnsupportedOperationException("Unsupported delete operation: " + uri);
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<String> urisegment = uri.getPathSegments();
		
		int rows = 0;
		// A table URI deletes by the caller's selection alone, so a null selection removes every
		// row of that table.
		if (urisegment.size() == 1) {
			String table = urisegment.get(0);
			rows += db.delete(table, selection, selectionArgs);
			
		} else if (urisegment.size() == 2) {
			String table = urisegment.get(0);
			
			// The id segment passed the "#" match, so it is numeric, and the caller's selection is
			// bracketed so an OR inside it cannot reach other rows. For example,
			// .../thread_attribute/5 with selection "attribute=1" gives "_id=5 AND (attribute=1)".
			StringBuilder wherecause = new StringBuilder("_id=" + urisegment.get(1));
		    if (!TextUtils.isEmpty(selection)) {
		    	wherecause.append(" AND (" + selection + ")");
		    }
		    
		    rows += db.delete(table, wherecause.toString(), selectionArgs);
		    
		} else {
			throw new UnsupportedOperationException("Unsupported delete operation: " + uri);
		}
		
		// Observers are told only when at least one row went away, so a delete that matches
		// nothing stays silent.
		if (rows > 0) {
		    notifyChange(uri);
		}
		
		return rows;
	}

	/**
	 * No observer is excluded, so observers of the URI, including cursors that query registered on
	 * it, learn of the change.
	 */
	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriMatchCode = uriMatcher.match(uri);
		
		// Values are checked before the URI, so a null ContentValues raises
		// IllegalArgumentException even for an unknown URI.
		if (values == null) {
			throw new IllegalArgumentException("ContentValues should not NULL");
		}
		
		if (uriMatchCode == UriMatcher.NO_MATCH) {
			throw new UnsupportedOperationException("Unsupported insert operation: " + uri);
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<String> urisegment = uri.getPathSegments();
		// Only table URIs insert; an id URI falls through to the exception at the end. A failed
		// insert does too, since SQLiteDatabase.insert returns -1.
		if (urisegment.size() == 1) {
			String table = urisegment.get(0);
			long rowid = db.insert(table, null, values);
			
			if (rowid > 0) {
				// The new row's URI is the table URI plus the row id, e.g. .../thread_attribute
				// with rowid 7 gives .../thread_attribute/7, and observers of that row URI are
				// notified.
				Uri recordUri = ContentUris.withAppendedId(uri, rowid);
				notifyChange(recordUri);
				
			    return recordUri;
			}
		}
		
		throw new UnsupportedOperationException("Unsupported insert operation: " + uri);
	}

	@Override
	public boolean onCreate() {
		// Returns true without opening the database; the helper opens it, and creates it on first
		// use, when a query or write first asks for it.
		dbHelper = MsgDbHelper.getInstance(getContext());
		
		return true;
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
		
		ParcelFileDescriptor parcel = null;
		int uriMatchCode = uriMatcher.match(uri);
		
		if (Log.isLoggable(DbProvider.TAG, Log.VERBOSE)) {
            Log.d(DbProvider.TAG, "openFile: uri=" + uri + ", mode=" + mode + ", match=" + uriMatchCode);
        }
		
		//打开文件
		if (uriMatchCode != DbProvider.MMS_COM_PART) {
			return parcel;
		}
		
		// The path is read through this provider's own query, so the URI's table and id rules
		// apply to the lookup too.
		String[] projection = { "_data" };
        Cursor cursor = query(uri, projection, null, null, null);
        int count = (cursor != null) ? cursor.getCount() : 0;
        if (count != 1) {
            // If there is not exactly one result, throw an appropriate
            // exception.
            if (cursor != null) {
                cursor.close();
            }
            if (count == 0) {
                throw new FileNotFoundException("No entry for " + uri);
            }
            throw new FileNotFoundException("Multiple items at " + uri);
        }
        
        cursor.moveToFirst();
        
        int i = cursor.getColumnIndex("_data");
        // A missing _data column gives a null path, and the method then returns null without
        // opening anything.
        String path = (i >= 0 ? cursor.getString(i) : null);
        
        cursor.close();

        if (path != null) {
        	//检查此文件是否位于应用私有目录
        	String canonicalPath;
            try {
            	File target = new File(path);
            	// Canonicalizing resolves ".." and symbolic links before the prefix test. A stored
            	// path such as <dataDir>/app_parts/../databases/msg.db becomes
            	// <dataDir>/databases/msg.db and is refused.
            	canonicalPath = target.getCanonicalPath();
            	
            	// The trailing slash keeps a sibling such as <dataDir>/app_parts_old/x from
            	// passing the prefix test.
            	String privateDir = getContext().getApplicationInfo().dataDir + "/app_parts/";
            	
            	if (!canonicalPath.startsWith(privateDir)) {
            		return parcel;
            	}
            } catch (IOException e) {
            	//非法文件
            	return parcel;
            }
            // openFileHelper looks up _data again for this URI and opens that file in the
            // requested mode.
            parcel = openFileHelper(uri, mode);
        }
        
        return parcel;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int uriMatchCode = uriMatcher.match(uri);
		
		if (uriMatchCode == UriMatcher.NO_MATCH) {
			throw new UnsupportedOperationException("Unsupported query operation: " + uri);
		}
		
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		
		List<String> urisegment = uri.getPathSegments();
		String where = null;
		if (urisegment.size() == 1) {
			String table = urisegment.get(0);
			builder.setTables(table);
			where = selection;
			
		} else if (urisegment.size() == 2) {
			String table = urisegment.get(0);
			builder.setTables(table);
			
			StringBuilder wherecause = new StringBuilder();
			if (!TextUtils.isEmpty(selection)) {
				wherecause.append("(" + selection + ") AND ");
		    }
			// Here the caller's selection comes first and the id test follows. SQLite column names
			// ignore case, so _ID matches _id, and selectionArgs bind only the caller's
			// placeholders because the id is inlined.
			wherecause.append("_ID = " + urisegment.get(1));
            where = wherecause.toString();
			
		} else {
			throw new UnsupportedOperationException("Unsupported query operation: " + uri);
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = builder.query(db, projection, where, selectionArgs, null, null, sortOrder);
		// Ties the cursor to this URI, so the notifyChange calls in insert, update and delete tell
		// its observers to reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		int uriMatchCode = uriMatcher.match(uri);
		
		// As in insert, a null ContentValues is rejected before the URI is matched.
		if (values == null) {
			throw new IllegalArgumentException("ContentValues should not NULL");
		}
		
		if (uriMatchCode == UriMatcher.NO_MATCH) {
			throw new UnsupportedOperationException("Unsupported update operation: " + uri);
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<String> urisegment = uri.getPathSegments();
		
		int rows = 0;
		if (urisegment.size() == 1) {
			String table = urisegment.get(0);
			rows += db.update(table, values, selection, selectionArgs);
			
		} else if (urisegment.size() == 2) {
			String table = urisegment.get(0);
			
			// Built like delete's clause: the row id first, then the caller's selection in
			// brackets.
			StringBuilder wherecause = new StringBuilder("_id=" + urisegment.get(1));
		    if (!TextUtils.isEmpty(selection)) {
		    	wherecause.append(" AND (" + selection + ")");
		    }
		    
		    rows += db.update(table, values, wherecause.toString(), selectionArgs);
		    
		} else {
			throw new UnsupportedOperationException("Unsupported update operation: " + uri);
		}

		// Observers hear only of updates that changed at least one row.
		if (rows > 0) {
		    notifyChange(uri);
		}
		
		return rows;
	}
	
	
	
}
