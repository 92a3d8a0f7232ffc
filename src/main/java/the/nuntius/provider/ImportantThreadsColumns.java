package the.nuntius.provider;

import android.provider.BaseColumns;

public final class ImportantThreadsColumns implements BaseColumns {

	public static final String TABLE_NAME = "important_threads";
	
	public static final String THREAD_ID = "thread_id";
	
	/**
	 * thread_id has no unique constraint, so one thread can appear in several rows. IF NOT EXISTS
	 * makes running this again harmless.
	 */
	public static final String[] CREATE_TABLE_SQL = new String[] {
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
          + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
          + THREAD_ID + " INTEGER NOT NULL DEFAULT 0"
          + ")",
	};
}
