package the.nuntius.backup;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper that drops and rebuilds the SMS backup table, using BackupDatabase's SQL and table
 * name.
 */
final class BackupDbHelper extends SQLiteOpenHelper {
    /**
     * @param db      The database.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // An SQLException from the create is ignored, so onUpgrade still returns normally.
        try {
            db.execSQL(BackupDatabase.createTableSql);
        } catch (SQLException se) {
        }
    }

    /**
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped before it is re-created, so an upgrade loses all backed-up rows.
        db.execSQL("DROP TABLE IF EXISTS " + BackupDatabase.tableName);
        onCreate(db);
    }

    protected BackupDbHelper() {
        super((Context) null, (String) null, 0, (SQLiteDatabase.OpenParams) null);
    }

}
