// Stand-in for the device's message store, the platform's telephony provider (authorities sms, mms and mms-sms), used
// only by StartApp and the tests. One instance serves all three authorities when registered with
// Robolectric.setupContentProvider(MessageStoreProvider.class, "sms;mms;mms-sms"). SMS, MMS (pdu, addr and part rows,
// part data in files), threads and canonical addresses live in one SQLite database; each thread's date, snippet,
// counts and flags follow its messages.
package the.nuntius.stub;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

public class MessageStoreProvider extends ContentProvider {

	private static final int SMS = 1;
	private static final int SMS_BOX = 2;
	private static final int SMS_ID = 3;
	private static final int MMS = 10;
	private static final int MMS_BOX = 11;
	private static final int MMS_ID = 12;
	private static final int MMS_ADDR = 13;
	private static final int MMS_PARTS = 14;
	private static final int PART_ID = 15;
	private static final int THREADS = 20;
	private static final int THREAD_MESSAGES = 21;
	private static final int THREAD_ID = 22;
	private static final int CANONICAL = 23;
	private static final int LOCKED = 24;
	private static final int SEARCH = 26;
	private static final int SEARCH_SUGGEST = 27;

	// Folder names in the order of their type (sms) or msg_box (mms) values, starting at 1
	private static final String[] SMS_BOXES = {"inbox", "sent", "draft", "outbox", "failed", "queued"};
	private static final String[] MMS_BOXES = {"inbox", "sent", "drafts", "outbox"};

	// Told of every change, so that observers of any of them (with their descendants) hear of it
	private static final Uri[] CHANGED = {Uri.parse("content://sms/"), Uri.parse("content://mms/"),
			Uri.parse("content://mms-sms/"), Uri.parse("content://mms-sms/conversations")};

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI("sms", null, SMS);
		MATCHER.addURI("sms", "#", SMS_ID);
		for (String box : SMS_BOXES) {
			MATCHER.addURI("sms", box, SMS_BOX);
			MATCHER.addURI("sms", box + "/#", SMS_ID);
		}
		MATCHER.addURI("mms", null, MMS);
		MATCHER.addURI("mms", "#", MMS_ID);
		for (String box : MMS_BOXES) {
			MATCHER.addURI("mms", box, MMS_BOX);
			MATCHER.addURI("mms", box + "/#", MMS_ID);
		}
		MATCHER.addURI("mms", "#/addr", MMS_ADDR);
		MATCHER.addURI("mms", "#/part", MMS_PARTS);
		MATCHER.addURI("mms", "part/#", PART_ID);
		MATCHER.addURI("mms-sms", "conversations", THREADS);
		MATCHER.addURI("mms-sms", "conversations/#", THREAD_MESSAGES);
		MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
		MATCHER.addURI("mms-sms", "canonical-addresses", CANONICAL);
		MATCHER.addURI("mms-sms", "locked", LOCKED);
		MATCHER.addURI("mms-sms", "search", SEARCH);
		MATCHER.addURI("mms-sms", "searchSuggest", SEARCH_SUGGEST);
	}

	// The messages of one thread (?1), drafts left out; mms dates are in seconds, normalized_date in ms for both
	private static final String MESSAGES_SQL = "SELECT 'sms' AS transport_type, _id, thread_id, address, body, date,"
			+ " date_sent, read, seen, type, status, locked, error_code, NULL AS sub, NULL AS sub_cs, NULL AS m_type,"
			+ " NULL AS msg_box, NULL AS d_rpt, NULL AS rr, NULL AS st, NULL AS text_only, NULL AS m_size, NULL AS ct_l,"
			+ " NULL AS exp, NULL AS tr_id, NULL AS m_id, NULL AS err_type, date AS normalized_date FROM sms"
			+ " WHERE thread_id=?1 AND type<>3"
			+ " UNION ALL SELECT 'mms', _id, thread_id, NULL, NULL, date, date_sent, read, seen, NULL, NULL, locked, NULL,"
			+ " sub, sub_cs, m_type, msg_box, d_rpt, rr, st, text_only, m_size, ct_l, exp, tr_id, m_id, NULL, date * 1000"
			+ " FROM pdu WHERE thread_id=?1 AND msg_box<>3 AND m_type IN (128, 130, 132)";

	private static final String LOCKED_SQL = "SELECT 'sms' AS transport_type, _id, thread_id FROM sms WHERE locked=1"
			+ " UNION ALL SELECT 'mms', _id, thread_id FROM pdu WHERE locked=1";

	// Texts holding the pattern (?1): sms bodies and mms text parts, with the sender (inbox) or first recipient
	private static final String SEARCH_SQL = "SELECT 'sms' AS transport_type, _id, thread_id, address, body, date"
			+ " FROM sms WHERE type<>3 AND body LIKE ?1"
			+ " UNION ALL SELECT 'mms', pdu._id, pdu.thread_id, (SELECT address FROM addr WHERE msg_id=pdu._id"
			+ " AND type=(CASE WHEN pdu.msg_box=1 THEN 137 ELSE 151 END) LIMIT 1), part.text, pdu.date * 1000"
			+ " FROM pdu JOIN part ON part.mid=pdu._id WHERE pdu.msg_box<>3 AND part.ct='text/plain' AND part.text LIKE ?1";

	private static final String SUGGEST_SQL = "SELECT _id, body AS index_text, _id AS source_id, 1 AS table_to_use"
			+ " FROM sms WHERE body LIKE ?1"
			+ " UNION ALL SELECT _id, text, mid, 2 FROM part WHERE ct='text/plain' AND text LIKE ?1";

	private static final String THREAD_SQL = "UPDATE threads SET"
			+ " message_count=(SELECT COUNT(*) FROM sms WHERE thread_id=?1 AND type<>3)"
			+ " + (SELECT COUNT(*) FROM pdu WHERE thread_id=?1 AND msg_box<>3 AND m_type IN (128, 130, 132)),"
			+ " read=NOT EXISTS (SELECT 1 FROM sms WHERE thread_id=?1 AND read=0"
			+ " UNION ALL SELECT 1 FROM pdu WHERE thread_id=?1 AND read=0),"
			+ " error=EXISTS (SELECT 1 FROM sms WHERE thread_id=?1 AND type=5"
			+ " UNION ALL SELECT 1 FROM pdu WHERE thread_id=?1 AND msg_box=5),"
			+ " has_attachment=EXISTS (SELECT 1 FROM pdu JOIN part ON part.mid=pdu._id WHERE pdu.thread_id=?1"
			+ " AND part.ct NOT IN ('text/plain', 'application/smil'))"
			+ " WHERE _id=?1";

	// The newest message of a thread (?1), drafts included: an mms shows its subject, else its first text
	private static final String LATEST_SQL = "SELECT date, snippet, snippet_cs FROM ("
			+ "SELECT date, body AS snippet, 0 AS snippet_cs FROM sms WHERE thread_id=?1"
			+ " UNION ALL SELECT date * 1000, COALESCE(sub, (SELECT text FROM part WHERE mid=pdu._id AND ct='text/plain'"
			+ " ORDER BY seq, _id LIMIT 1)), CASE WHEN sub IS NULL THEN 0 ELSE COALESCE(sub_cs, 0) END"
			+ " FROM pdu WHERE thread_id=?1) ORDER BY date DESC LIMIT 1";

	private Store store;

	@Override
	public boolean onCreate() {
		store = new Store(getContext());
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = store.getWritableDatabase();
		Cursor cursor;
		switch (MATCHER.match(uri)) {
			case SMS:
				cursor = db.query("sms", projection, selection, selectionArgs, null, null, sort(sortOrder, "date DESC"));
				break;
			case SMS_BOX:
				cursor = db.query("sms", projection, and("type=?", selection), with(box(uri, SMS_BOXES), selectionArgs),
						null, null, sort(sortOrder, "date DESC"));
				break;
			case SMS_ID:
				cursor = db.query("sms", projection, and("_id=?", selection), with(uri.getLastPathSegment(), selectionArgs),
						null, null, sortOrder);
				break;
			case MMS:
				cursor = db.query("pdu", projection, selection, selectionArgs, null, null, sort(sortOrder, "date DESC"));
				break;
			case MMS_BOX:
				cursor = db.query("pdu", projection, and("msg_box=?", selection), with(box(uri, MMS_BOXES), selectionArgs),
						null, null, sort(sortOrder, "date DESC"));
				break;
			case MMS_ID:
				cursor = db.query("pdu", projection, and("_id=?", selection), with(uri.getLastPathSegment(), selectionArgs),
						null, null, sortOrder);
				break;
			case MMS_ADDR:
				cursor = db.query("addr", projection, and("msg_id=?", selection), with(segment(uri, 0), selectionArgs),
						null, null, sortOrder);
				break;
			case MMS_PARTS:
				cursor = db.query("part", projection, and("mid=?", selection), with(segment(uri, 0), selectionArgs),
						null, null, sortOrder);
				break;
			case PART_ID:
				cursor = db.query("part", projection, and("_id=?", selection), with(uri.getLastPathSegment(), selectionArgs),
						null, null, sortOrder);
				break;
			case THREADS:
				cursor = db.query("threads", projection, selection, selectionArgs, null, null, sort(sortOrder, "date DESC"));
				break;
			case THREAD_MESSAGES:
				cursor = select(db, MESSAGES_SQL, projection, selection, with(uri.getLastPathSegment(), selectionArgs),
						sort(sortOrder, "normalized_date"));
				break;
			case THREAD_ID: {
				long threadId = threadFor(db, uri.getQueryParameters("recipient"));
				cursor = db.query("threads", projection, "_id=?", new String[]{String.valueOf(threadId)}, null, null, null);
				break;
			}
			case CANONICAL:
				cursor = db.query("canonical_addresses", projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case LOCKED:
				cursor = select(db, LOCKED_SQL, projection, selection, selectionArgs, sortOrder);
				break;
			case SEARCH:
				cursor = select(db, SEARCH_SQL, projection, selection, with(pattern(uri), selectionArgs),
						sort(sortOrder, "date DESC"));
				break;
			case SEARCH_SUGGEST:
				cursor = select(db, SUGGEST_SQL, projection, selection, with(pattern(uri), selectionArgs), sortOrder);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + uri.getAuthority()));
		return cursor;
	}

	@Override
	public synchronized String getType(Uri uri) {
		// Any URI other than a part gives null here, unlike the platform's telephony providers,
		// which answer a MIME type for their message URIs.
		if (MATCHER.match(uri) != PART_ID) return null;
		Cursor cursor = store.getWritableDatabase().query("part", new String[]{"ct"}, "_id=?",
				new String[]{uri.getLastPathSegment()}, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = store.getWritableDatabase();
		ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
		Uri result;
		switch (MATCHER.match(uri)) {
			case SMS:
			case SMS_BOX: {
				if (MATCHER.match(uri) == SMS_BOX) values.put("type", box(uri, SMS_BOXES));
				if (values.getAsInteger("type") == null) values.put("type", 1);
				boolean inbox = values.getAsInteger("type") == 1;
				if (!values.containsKey("date")) values.put("date", System.currentTimeMillis());
				if (!values.containsKey("read")) values.put("read", inbox ? 0 : 1);
				if (!values.containsKey("seen")) values.put("seen", inbox ? 0 : 1);
				Long threadId = values.getAsLong("thread_id");
				String address = values.getAsString("address");
				if ((threadId == null || threadId <= 0) && !TextUtils.isEmpty(address)) {
					values.put("thread_id", threadFor(db, Collections.singletonList(address)));
				}
				long id = db.insert("sms", null, values);
				if (id < 0) return null;
				updateThread(db, values.getAsLong("thread_id"));
				result = Uri.parse("content://sms/" + id);
				break;
			}
			case MMS:
			case MMS_BOX: {
				if (MATCHER.match(uri) == MMS_BOX) values.put("msg_box", box(uri, MMS_BOXES));
				if (values.getAsInteger("msg_box") == null) values.put("msg_box", 1);
				boolean inbox = values.getAsInteger("msg_box") == 1;
				if (!values.containsKey("date")) values.put("date", System.currentTimeMillis() / 1000);
				if (!values.containsKey("read")) values.put("read", inbox ? 0 : 1);
				if (!values.containsKey("seen")) values.put("seen", inbox ? 0 : 1);
				long id = db.insert("pdu", null, values);
				if (id < 0) return null;
				updateThread(db, values.getAsLong("thread_id"));
				result = Uri.parse("content://mms/" + id);
				break;
			}
			case MMS_ADDR: {
				values.put("msg_id", Long.parseLong(segment(uri, 0)));
				long id = db.insert("addr", null, values);
				if (id < 0) return null;
				result = ContentUris.withAppendedId(uri, id);
				break;
			}
			case MMS_PARTS: {
				long messageId = Long.parseLong(segment(uri, 0));
				values.put("mid", messageId);
				long id = db.insert("part", null, values);
				if (id < 0) return null;
				updateThread(db, threadOf(db, messageId));
				result = Uri.parse("content://mms/part/" + id);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		notifyChange();
		return result;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = store.getWritableDatabase();
		int count;
		switch (MATCHER.match(uri)) {
			case SMS:
				count = updateMessages(db, "sms", values, selection, selectionArgs);
				break;
			case SMS_BOX:
				count = updateMessages(db, "sms", values, and("type=?", selection), with(box(uri, SMS_BOXES), selectionArgs));
				break;
			case SMS_ID:
				count = updateMessages(db, "sms", values, and("_id=?", selection),
						with(uri.getLastPathSegment(), selectionArgs));
				break;
			case MMS:
				count = updateMessages(db, "pdu", values, selection, selectionArgs);
				break;
			case MMS_BOX:
				count = updateMessages(db, "pdu", values, and("msg_box=?", selection),
						with(box(uri, MMS_BOXES), selectionArgs));
				break;
			case MMS_ID:
				count = updateMessages(db, "pdu", values, and("_id=?", selection),
						with(uri.getLastPathSegment(), selectionArgs));
				break;
			case MMS_ADDR:
				count = db.update("addr", values, and("msg_id=?", selection), with(segment(uri, 0), selectionArgs));
				break;
			case MMS_PARTS: {
				// PduPersister keeps parts under a made-up message id, then moves them to the message with "mid"
				count = db.update("part", values, and("mid=?", selection), with(segment(uri, 0), selectionArgs));
				Long messageId = values.getAsLong("mid");
				if (messageId != null) updateThread(db, threadOf(db, messageId));
				break;
			}
			case PART_ID: {
				count = db.update("part", values, and("_id=?", selection), with(uri.getLastPathSegment(), selectionArgs));
				Cursor cursor = db.query("part", new String[]{"mid"}, "_id=?", new String[]{uri.getLastPathSegment()},
						null, null, null);
				try {
					if (cursor.moveToFirst()) updateThread(db, threadOf(db, cursor.getLong(0)));
				} finally {
					cursor.close();
				}
				break;
			}
			case THREADS:
				count = updateMessages(db, "sms", values, selection, selectionArgs)
						+ updateMessages(db, "pdu", values, selection, selectionArgs);
				break;
			case THREAD_MESSAGES: {
				String where = and("thread_id=?", selection);
				String[] args = with(uri.getLastPathSegment(), selectionArgs);
				count = updateMessages(db, "sms", values, where, args) + updateMessages(db, "pdu", values, where, args);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (count > 0) notifyChange();
		return count;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = store.getWritableDatabase();
		int count;
		switch (MATCHER.match(uri)) {
			case SMS:
				count = deleteMessages(db, "sms", selection, selectionArgs);
				break;
			case SMS_BOX:
				count = deleteMessages(db, "sms", and("type=?", selection), with(box(uri, SMS_BOXES), selectionArgs));
				break;
			case SMS_ID:
				count = deleteMessages(db, "sms", and("_id=?", selection), with(uri.getLastPathSegment(), selectionArgs));
				break;
			case MMS:
				count = deleteMessages(db, "pdu", selection, selectionArgs);
				break;
			case MMS_BOX:
				count = deleteMessages(db, "pdu", and("msg_box=?", selection), with(box(uri, MMS_BOXES), selectionArgs));
				break;
			case MMS_ID:
				count = deleteMessages(db, "pdu", and("_id=?", selection), with(uri.getLastPathSegment(), selectionArgs));
				break;
			case MMS_ADDR:
				count = db.delete("addr", and("msg_id=?", selection), with(segment(uri, 0), selectionArgs));
				break;
			case MMS_PARTS:
				count = deleteParts(db, and("mid=?", selection), with(segment(uri, 0), selectionArgs));
				break;
			case PART_ID:
				count = deleteParts(db, and("_id=?", selection), with(uri.getLastPathSegment(), selectionArgs));
				break;
			case THREADS: {
				Set<Long> threads = new HashSet<Long>();
				Cursor cursor = db.query("threads", new String[]{"_id"}, null, null, null, null, null);
				try {
					while (cursor.moveToNext()) threads.add(cursor.getLong(0));
				} finally {
					cursor.close();
				}
				count = deleteMessages(db, "sms", selection, selectionArgs) + deleteMessages(db, "pdu", selection, selectionArgs);
				// Threads left without messages go as well
				for (Long threadId : threads) updateThread(db, threadId);
				break;
			}
			case THREAD_MESSAGES: {
				String where = and("thread_id=?", selection);
				String[] args = with(uri.getLastPathSegment(), selectionArgs);
				count = deleteMessages(db, "sms", where, args) + deleteMessages(db, "pdu", where, args);
				updateThread(db, Long.parseLong(uri.getLastPathSegment()));
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		notifyChange();
		return count;
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != PART_ID) throw new FileNotFoundException(uri.toString());
		SQLiteDatabase db = store.getWritableDatabase();
		String[] id = {uri.getLastPathSegment()};
		String path;
		Cursor cursor = db.query("part", new String[]{"_data"}, "_id=?", id, null, null, null);
		try {
			if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
			path = cursor.getString(0);
		} finally {
			cursor.close();
		}
		if (path == null) {
			if (!mode.contains("w")) throw new FileNotFoundException(uri.toString());
			File dir = new File(getContext().getFilesDir(), "parts");
			dir.mkdirs();
			path = new File(dir, "PART_" + id[0]).getPath();
			ContentValues values = new ContentValues();
			values.put("_data", path);
			db.update("part", values, "_id=?", id);
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	private void notifyChange() {
		for (Uri changed : CHANGED) getContext().getContentResolver().notifyChange(changed, null);
	}

	private int updateMessages(SQLiteDatabase db, String table, ContentValues values, String where, String[] args) {
		Set<Long> threads = threadsOf(db, table, where, args);
		int count = db.update(table, values, where, args);
		if (values.getAsLong("thread_id") != null) threads.add(values.getAsLong("thread_id"));
		for (Long threadId : threads) updateThread(db, threadId);
		return count;
	}

	private int deleteMessages(SQLiteDatabase db, String table, String where, String[] args) {
		Set<Long> threads = threadsOf(db, table, where, args);
		if (table.equals("pdu")) {
			Cursor cursor = db.query("pdu", new String[]{"_id"}, where, args, null, null, null);
			try {
				while (cursor.moveToNext()) {
					String[] messageId = {cursor.getString(0)};
					deleteParts(db, "mid=?", messageId);
					db.delete("addr", "msg_id=?", messageId);
				}
			} finally {
				cursor.close();
			}
		}
		int count = db.delete(table, where, args);
		for (Long threadId : threads) updateThread(db, threadId);
		return count;
	}

	private int deleteParts(SQLiteDatabase db, String where, String[] args) {
		Set<Long> threads = new HashSet<Long>();
		Cursor cursor = db.query("part", new String[]{"_data", "mid"}, where, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				if (cursor.getString(0) != null) new File(cursor.getString(0)).delete();
				threads.add(threadOf(db, cursor.getLong(1)));
			}
		} finally {
			cursor.close();
		}
		int count = db.delete("part", where, args);
		for (Long threadId : threads) updateThread(db, threadId);
		return count;
	}

	private static Set<Long> threadsOf(SQLiteDatabase db, String table, String where, String[] args) {
		Set<Long> threads = new HashSet<Long>();
		Cursor cursor = db.query(true, table, new String[]{"thread_id"}, where, args, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				if (!cursor.isNull(0)) threads.add(cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
		return threads;
	}

	private static Long threadOf(SQLiteDatabase db, long messageId) {
		Cursor cursor = db.query("pdu", new String[]{"thread_id"}, "_id=?", new String[]{String.valueOf(messageId)},
				null, null, null);
		try {
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : null;
		} finally {
			cursor.close();
		}
	}

	// Brings a thread's columns in line with its messages; a thread without any message is removed
	private static void updateThread(SQLiteDatabase db, Long threadId) {
		if (threadId == null || threadId <= 0) return;
		String[] id = {String.valueOf(threadId)};
		Cursor cursor = db.rawQuery(LATEST_SQL, id);
		try {
			if (!cursor.moveToFirst()) {
				db.delete("threads", "_id=?", id);
				return;
			}
			db.execSQL(THREAD_SQL, id);
			ContentValues values = new ContentValues();
			values.put("date", cursor.getLong(0));
			values.put("snippet", cursor.getString(1));
			values.put("snippet_cs", cursor.getInt(2));
			db.update("threads", values, "_id=?", id);
		} finally {
			cursor.close();
		}
	}

	// The thread of exactly these recipients, made (with their canonical addresses) when there is none yet
	private static long threadFor(SQLiteDatabase db, List<String> recipients) {
		Set<Long> ids = new TreeSet<Long>();
		for (String address : recipients) ids.add(canonicalId(db, address));
		String recipientIds = TextUtils.join(" ", ids);
		Cursor cursor = db.query("threads", new String[]{"_id"}, "recipient_ids=?", new String[]{recipientIds},
				null, null, null);
		try {
			if (cursor.moveToFirst()) return cursor.getLong(0);
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("recipient_ids", recipientIds);
		values.put("date", System.currentTimeMillis());
		return db.insert("threads", null, values);
	}

	private static long canonicalId(SQLiteDatabase db, String address) {
		boolean number = PhoneNumberUtils.isWellFormedSmsAddress(address);
		Cursor cursor = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				String known = cursor.getString(1);
				if (known.equalsIgnoreCase(address)
						|| (number && PhoneNumberUtils.isWellFormedSmsAddress(known) && PhoneNumberUtils.compare(known, address))) {
					return cursor.getLong(0);
				}
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("address", address);
		return db.insert("canonical_addresses", null, values);
	}

	private static Cursor select(SQLiteDatabase db, String sql, String[] projection, String selection, String[] args,
			String sortOrder) {
		StringBuilder query = new StringBuilder("SELECT ");
		query.append(projection == null ? "*" : TextUtils.join(", ", projection)).append(" FROM (").append(sql).append(")");
		if (!TextUtils.isEmpty(selection)) query.append(" WHERE ").append(selection);
		if (!TextUtils.isEmpty(sortOrder)) query.append(" ORDER BY ").append(sortOrder);
		return db.rawQuery(query.toString(), args);
	}

	private static String and(String own, String selection) {
		return TextUtils.isEmpty(selection) ? own : own + " AND (" + selection + ")";
	}

	private static String[] with(Object value, String[] selectionArgs) {
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = String.valueOf(value);
		if (count > 0) System.arraycopy(selectionArgs, 0, args, 1, count);
		return args;
	}

	private static String sort(String sortOrder, String byDefault) {
		return TextUtils.isEmpty(sortOrder) ? byDefault : sortOrder;
	}

	private static String segment(Uri uri, int index) {
		return uri.getPathSegments().get(index);
	}

	private static int box(Uri uri, String[] boxes) {
		return Arrays.asList(boxes).indexOf(segment(uri, 0)) + 1;
	}

	/**
	 * The pattern is matched as a substring with SQLite LIKE, which ignores case for ASCII
	 * letters. This differs from the platform's search, which looks words up in a full-text index.
	 */
	private static String pattern(Uri uri) {
		String pattern = uri.getQueryParameter("pattern");
		return "%" + (pattern == null ? "" : pattern) + "%";
	}

	private static final class Store extends SQLiteOpenHelper {

		Store(Context context) {
			super(context, "message_store.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
					+ " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
					+ " read INTEGER DEFAULT 1, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
					+ " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
					+ " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
					+ " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
					+ " creator TEXT, sub_id INTEGER DEFAULT -1)");
			db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
					+ " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
					+ " m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER,"
					+ " v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER,"
					+ " tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER,"
					+ " resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0, text_only INTEGER DEFAULT 0,"
					+ " creator TEXT, sub_id INTEGER DEFAULT -1)");
			db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
					+ " address TEXT, type INTEGER, charset INTEGER)");
			db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0,"
					+ " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT,"
					+ " _data TEXT, text TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
