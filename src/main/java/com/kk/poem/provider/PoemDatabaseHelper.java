/*
 * Opens the app's SQLite database, creates its eight tables on first use and brings older schemas
 * forward by running every migration step from the stored version onward. The insert2, update2,
 * delete2 and replace2 wrappers each open the writable database, run one statement and log any
 * exception through ErrorLogger, returning 0 instead of throwing. query does the same for the
 * query itself and returns null. columnExists lets upgrade steps add a column only when it is
 * missing.
 */
package com.kk.poem.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.Logger3;

public class PoemDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept only so onDowngrade and onUpgrade can delete the database file by name.
     */
    private Context context;
    public final static String databaseName = "Poem.db";
    public final static int databaseVersion = 8;


    /**
     * The name and version passed here decide which file is opened and which migration runs; the
     * delete paths always use databaseName instead.
     */
    public PoemDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    /**
     * Reads zero rows with LIMIT 0 just to obtain the table's column names from the cursor; any
     * exception, such as a missing table, is logged and reported as false.
     */
    private boolean columnExists(SQLiteDatabase db, String tableName, String column) {
        Cursor c = null;
        boolean columnExists = false;
        try {
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            c = db.rawQuery(sql, null);
            if (c != null) {
                int columnIndex = c.getColumnIndex(column);
                if (columnIndex != -1) { // -1表示column不存在
                    columnExists = true;
                }
            }
        } catch (Exception ex) {
            // Element 0 of a fresh Throwable is this very frame, so the logged location is this
            // file and line, not the caller; every catch below repeats the pattern.
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return columnExists;
    }
    /**
     * Returns the number of rows changed; 0 both when nothing matched and when the update threw,
     * so callers cannot tell the two apart.
     */
    public int update2(String table, ContentValues values,
                          String whereClause, String[] whereArgs) {
        int result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.update(table, values, whereClause, whereArgs);
        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        }
        return result;
    }
    /**
     * Same contract as update2: the count of deleted rows, or 0 after an exception.
     */
    public int delete2(String table, String whereClause, String[] whereArgs) {
        int result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete(table, whereClause, whereArgs);
        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        }
        return result;
    }
    /**
     * Returns the new row ID, -1 when SQLiteDatabase.insert reports its own failure, or 0 when an
     * exception escaped it.
     */
    public long insert2(String table, ContentValues values) {
        long result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.insert(table, null, values);
        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        }
        return result;
    }
    /**
     * Each call builds its own query builder for the table, so concurrent calls do not share
     * state; returns null if the query throws.
     */
    public Cursor query(String table, String[] projection,
                        String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        Cursor cursor = null;
        // Opening the database sits outside the try, so a failure to open propagates instead of
        // yielding null; the caller must close any returned cursor.
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        try {
            cursor = builder.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        }
        return cursor;
    }


    /**
     * Inserts values, first removing any row that conflicts on a unique key; like insert2 it
     * yields the row ID, -1 on a reported failure, or 0 after an exception.
     */
    public long replace2(String table,
                        ContentValues values) {
        long result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result =  db.replace(table, null, values);
        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Fresh installs run only onCreate, so this schema must match what onUpgrade reaches; a
        // column added in a new upgrade case also belongs in the statements here.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS \"setting\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, text_size INTEGER, display_mode INTEGER, common_word INTEGER, auto_download INTEGER, record_history INTEGER, open_bbs INTEGER,receive_bbs INTEGER,receive_voice INTEGER,receive_vibrate INTEGER,sdcard_path TEXT, open_notification_bar INTEGER, on_night_mode INTEGER)");
        sqLiteDatabase.execSQL(CacheDirProvider.INSERT_DEFAULT_SQL);
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS \"download\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, resource_name TEXT, service_version INTEGER, service_userversion TEXT, support_version INTEGER, update_content TEXT, download_url TEXT, resource_size INTEGER, resource_md5 TEXT, local_download_version INTEGER, local_downloaded_size INTEGER, unzip_status INTEGER)");

        sqLiteDatabase.execSQL(SearchHistory.createTableSql);
        sqLiteDatabase.execSQL(ReadHistory.createTableSql);
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS \"favorite\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, poem_id INTEGER, time INTEGER)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS \"audio_download\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, poem_id INTEGER, download_time TEXT)");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS \"topic_history\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT, topic_type INTEGER DEFAULT 1, article_id TEXT, record_time TEXT)");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS \"local_record\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, poemId INTEGER, rename TEXT, local_file TEXT, record_duration INTEGER, record_time TEXT, vid_value TEXT, sha_value TEXT)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overrides SQLiteOpenHelper's default downgrade, which throws, by removing the database
        // file named databaseName; no tables are recreated in this call.
        context.deleteDatabase(databaseName);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            context.deleteDatabase(databaseName);
        } else {
            // cases fall through so that every step from the old version onward runs
            switch (oldVersion) {
                // Example: upgrading from 4 runs cases 4, 5, 6 and 7 (two setting columns,
                // topic_history, on_night_mode if missing, local_record), then stops at the break;
                // a new version needs its case placed before that break.
                case 1:
                    // Both statements use IF NOT EXISTS, so running them again is harmless.
                    db.execSQL(ReadHistory.createTableSql);
                    db.execSQL("CREATE TABLE IF NOT EXISTS \"favorite\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, poem_id INTEGER, time INTEGER)");

                case 2:
                    // ADD COLUMN fails when the column already exists, so each add is guarded;
                    // existing rows get the DEFAULT value 1.
                    if (!columnExists(db, "setting", "open_bbs")) {
                        db.execSQL("ALTER TABLE setting ADD COLUMN open_bbs INTEGER DEFAULT 1;");
                    }
                    if (!columnExists(db, "setting", "receive_bbs")) {
                        db.execSQL("ALTER TABLE setting ADD COLUMN receive_bbs INTEGER DEFAULT 1;");
                    }
                case 3:
                    db.execSQL("CREATE TABLE IF NOT EXISTS \"audio_download\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, poem_id INTEGER, download_time TEXT)");
                case 4:
                    // Unlike cases 2 and 6 these adds have no columnExists guard, so they rely on
                    // both columns being absent at version 4.
                    db.execSQL("ALTER TABLE setting ADD COLUMN receive_voice INTEGER DEFAULT 1;");
                    db.execSQL("ALTER TABLE setting ADD COLUMN receive_vibrate INTEGER DEFAULT 1;");

                case 5:
                    db.execSQL("CREATE TABLE IF NOT EXISTS \"topic_history\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT, topic_type INTEGER DEFAULT 1, article_id TEXT, record_time TEXT)");

                case 6:

                    if (!columnExists(db, "setting", "on_night_mode")) {
                        // Existing rows start with night mode off (0).
                        db.execSQL("ALTER TABLE setting ADD COLUMN on_night_mode INTEGER DEFAULT 0;");
                    }
                case 7:
                    db.execSQL("CREATE TABLE IF NOT EXISTS \"local_record\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, poemId INTEGER, rename TEXT, local_file TEXT, record_duration INTEGER, record_time TEXT, vid_value TEXT, sha_value TEXT)");
                    break;

                default:
                    // Reached for any old version outside 1 to 7: nothing is migrated and the
                    // version is only logged.
                    Logger3.log(oldVersion);
                    break;
            }
        }

    }
}
