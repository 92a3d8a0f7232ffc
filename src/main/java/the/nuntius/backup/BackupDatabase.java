/*
 * Keeps one SQLite table in a file inside a folder on external storage, keyed by an autoincrement
 * _id column. The no-argument constructor sets up the SMS store with a single pdu text column. The
 * three-argument constructor sets up a store with its own file, table and columns. open must be
 * called before insertRow, isOpen or getAll, since those use the database it sets, and close
 * releases it. fileFor and openOutput place attachment copies in a parts subfolder of the same
 * folder.
 */
package the.nuntius.backup;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.provider.Telephony;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class BackupDatabase {

    /**
     * Also read by BackupDbHelper, which drops and recreates this table.
     */
    static String tableName = "BACKUP_SMS_TABLE";
    public static boolean logEnabled = true;
    private static final String tag = BackupDatabase.class.getSimpleName();
    /**
     * open prepends a slash the first time it runs, and since the field is static the changed
     * value is seen by every instance afterwards.
     */
    private static String dirName = "Messages_Backup";
    private static String dbName = "sms_backup.db";
    /**
     * A new file reports version 0, so needUpgrade(1) is true on its first open and the table is
     * dropped (a no-op) before being created; after setVersion(1) later opens keep their rows.
     */
    private static int dbVersion = 1;
    public static final String[] smsProjection = {Telephony.BaseMmsColumns._ID,
            Telephony.TextBasedSmsColumns.BODY,
            Telephony.TextBasedSmsColumns.ADDRESS,
            Telephony.TextBasedSmsColumns.TYPE,
            Telephony.TextBasedSmsColumns.PROTOCOL,
            Telephony.TextBasedSmsColumns.SERVICE_CENTER,
            Telephony.TextBasedSmsColumns.DATE,
            Telephony.TextBasedSmsColumns.STATUS,
            Telephony.TextBasedSmsColumns.READ,
            Telephony.TextBasedSmsColumns.DATE_SENT,
            Telephony.TextBasedSmsColumns.THREAD_ID};
    public static final String[] pduProjection = {Telephony.BaseMmsColumns._ID, "pdu"};
    /**
     * Shared with BackupDbHelper.onCreate, so both create the same SMS table shape.
     */
    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
            Telephony.BaseMmsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "pdu TEXT" + ")";
    private BackupDbHelper helper;
    private SQLiteDatabase database;
    // The file and table of this store; the no-arg store is the SMS one.
    private final String storeName;
    private final String storeTable;
    private final String storeSql;

    public BackupDatabase() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), dirName);
        // mkdir creates only the last folder level, unlike the mkdirs call in the other
        // constructor.
        if (!dir.exists()) dir.mkdir();
        if (logEnabled) Log.v(tag, createTableSql);
        storeName = dbName;
        storeTable = tableName;
        storeSql = createTableSql;
    }

    /**
     * A store of its own file and table in the same folder, with an _id key and the given
     * columns.
     */
    public BackupDatabase(String dbName, String table, String columnsSql) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), dirName);
        if (!dir.exists()) dir.mkdirs();
        storeName = dbName;
        storeTable = table;
        // columnsSql follows the _id column, so passing "pdu TEXT" yields the same statement as
        // the SMS store.
        storeSql = "CREATE TABLE IF NOT EXISTS " + table + " (" +
                Telephony.BaseMmsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + columnsSql + ")";
        if (logEnabled) Log.v(tag, storeSql);
    }

    public final long insertRow(ContentValues contentValues) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails; BackupTask uses this id
        // as the pdu_id of the parts it saves.
        return database.insert(storeTable, null, contentValues);
    }

    /**
     * Where the attachment of a backed-up part is copied.
     */
    public final File fileFor(long partId) {
        // For part id 42 this gives Messages_Backup/parts/42 under external storage; the folder is
        // not created here but in openOutput.
        return new File(new File(Environment.getExternalStorageDirectory().getAbsolutePath(), dirName + "/parts"),
                String.valueOf(partId));
    }

    public final OutputStream openOutput(File file) throws FileNotFoundException {
        // The parts folder may not exist yet, so it is created before opening the stream; an
        // existing file of the same name is overwritten.
        file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }

    public final BackupDatabase open(boolean forceCreate) {
        if (!dirName.startsWith("/")) dirName = "/"+dirName;
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), dirName);

        // With forceCreate the old file is removed so the backup starts from an empty table.
        if(forceCreate && new File(dir, storeName).exists()) {
            new File(dir, storeName).delete();
        }

        database = SQLiteDatabase.openOrCreateDatabase(new File(dir, storeName), null);

        if (database.needUpgrade(dbVersion)) database.execSQL("DROP TABLE IF EXISTS " + storeTable);

        // IF NOT EXISTS keeps existing rows when the file was neither deleted nor upgraded.
        database.execSQL(storeSql);
        database.setVersion(dbVersion);

        return this;
    }

    public final boolean isOpen() {
        return database.isOpen();
    }

    public final void close() {
        // The null checks let close run even when open was never called.
        if (helper != null) helper.close();
        if (database != null && database.isOpen()) database.close();
    }

    public final Cursor getAll() {
        // Returns a cursor already on its first row, or null when the table is empty or the query
        // throws; the caller must close a returned cursor.
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM " + storeTable, null);

            if (cursor != null && !cursor.moveToFirst()) {
                cursor.close();
                return null;
            }

            if (logEnabled) Log.i(tag, "getAll");

            return cursor;
        } catch (Exception e) {
            Log.e(tag, "getAll", e);
            return null;
        }
    }

}
