/*
 * Keeps one shared, read-only connection to poem_yingwen.db under the cache dict directory and
 * answers entry, text and version lookups. Each public lookup calls openDatabase first, which
 * opens the file only once and stores its version; the open connection is then passed to
 * YingwenDao or YingwenHelper. A missing or unopenable file makes lookups return an empty row, an
 * empty string or 0. After close, the next lookup opens the file again.
 */
package com.kk.poem.yingwendb;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data.DatabaseCorruptionHandler;
import com.kk.poem.util.AppState;
import com.kk.poem.util.Logger3;

import java.io.File;

public class YingwenDatabase {
    private SQLiteDatabase database;

    /**
     * True only after a successful open, so a failure is retried on the next lookup.
     */
    private boolean opened;

    private int version;

    private static YingwenDatabase instance;

    private YingwenDatabase() {

    }

    public static YingwenDatabase getInstance() {
        if (instance == null) {
            instance = new YingwenDatabase();
            File dir = new File(AppState.cacheDir + "dict/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return instance;
    }

    private boolean openDatabase() {
        if (!opened) {
            String path = getDictDir() + getFileName();

            File dbFile = new File(path);
            // The existence check returns false for a missing file without attempting the open or
            // logging an error.
            if (!dbFile.exists()) {
                return false;
            }

            try {
                // API level 15 and below open without the DatabaseCorruptionHandler argument.
                if (Build.VERSION.SDK_INT <= 15) {
                    database = SQLiteDatabase.openDatabase(path, null,
                            SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(path, null,
                            SQLiteDatabase.OPEN_READONLY,
                            new DatabaseCorruptionHandler());
                }

                // Cached here; later getVersion calls return it without reading the file again
                // until close.
                version = database.getVersion();
            } catch (Exception e) {
                StackTraceElement ste = new Throwable().getStackTrace()[0];
                String t = ste.getFileName() + ":" + ste.getLineNumber();
                ErrorLogger.log(t, e.toString());
                return false;
            }

            opened = true;
        }

        return true;
    }

    public YingwenDao.YingwenRow getEntry(int position, long flags) {
        if (openDatabase()) {
            return YingwenDao.queryEntry(database, position, flags);
        }
        return new YingwenDao.YingwenRow();
    }

    public String getText(int position) {
        if (openDatabase()) {
            return YingwenHelper.queryText(database, position);
        }
        return "";
    }

    public String getDictDir() {
        return AppState.cacheDir + "dict/";
    }

    public String getFileName() {
        return FILE_NAME;
    }

    private static final String FILE_NAME = "poem_yingwen.db";

    public boolean exists3() {
        String path = getDictDir() + getFileName();
        File file = new File(path);
        return file.exists();
    }

    /**
     * Also clears opened, so the next lookup reopens the file and reads its version afresh.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }

        opened = false;
    }

    public int getVersion() {
        if (openDatabase()) {
            return version;
        }
        return 0;
    }

    public static final int MIN_VERSION = 1;

    public static final int MAX_VERSION = 1;

    /**
     * With MAX_VERSION at 1, this is true only when the file exists and reports 0, either because
     * its stored version is 0 or because opening it failed.
     */
    public boolean needsUpgrade() {
        if (!exists3()) {
            Logger3.log("YingwenDatabase is not Exist");
            return false;
        }
        return getInstance().getVersion() < MAX_VERSION;
    }

}
