/*
 * Opens and creates msg.db for the provider and hands out one shared helper per process. On first
 * creation it runs each statement in the thread attribute schema, then each in the important
 * threads schema.
 */
package the.nuntius.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgDbHelper extends SQLiteOpenHelper {

	private static final String TAG = MsgDbHelper.class.getSimpleName();
	
	public static final String DATABASE_NAME = "msg.db";
	
	private static final int DATABASE_VERSION = 1;
	
	private static MsgDbHelper instance = null;
	
	private final Context context;
	
	private MsgDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	/**
	 * Synchronized so that concurrent first calls build a single helper; the context from the
	 * first call is the one kept.
	 */
	static synchronized MsgDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MsgDbHelper(context);
		}
		
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : ThreadAttributeColumns.CREATE_TABLE_SQL) {
			db.execSQL(sql);
		}
		
		for (String sql : ImportantThreadsColumns.CREATE_TABLE_SQL) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
