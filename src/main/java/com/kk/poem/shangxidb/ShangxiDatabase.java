/*
 * Owns a lazily opened, read-only connection to poem_shangxi.db in the cache dict directory and
 * serves entry, text and version lookups on it. getInstance creates the one shared instance and
 * the directory; every lookup first calls openDatabase, which opens the file once and caches its
 * version, then hands the connection to ShangxiDao or ShangxiHelper. When the file is missing or
 * fails to open, lookups return an empty row, an empty string or version 0. close drops the
 * connection so the next lookup reopens it.
 */
package com.kk.poem.shangxidb;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data.DatabaseCorruptionHandler;
import com.kk.poem.util.AppState;
import com.kk.poem.util.Logger3;

import java.io.File;

public class ShangxiDatabase {
    private SQLiteDatabase database;

    /**
     * Set only after a successful open; a failed open leaves it false, so the next call tries
     * again.
     */
    private boolean opened;

    private int version;

    private static ShangxiDatabase instance;

    private ShangxiDatabase() {

    }

    public static ShangxiDatabase getInstance() {
        if (instance == null) {
            instance = new ShangxiDatabase();
            // The dict directory is created only when the instance is first made; later calls skip
            // this.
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
            // A missing file returns false without attempting the open and without logging an
            // error.
            if (!dbFile.exists()) {
                return false;
            }

            try {
                // API level 15 and below use the overload without the DatabaseCorruptionHandler.
                if (Build.VERSION.SDK_INT <= 15) {
                    database = SQLiteDatabase.openDatabase(path, null,
                            SQLiteDatabase.OPEN_READONLY);
                } else {
                    database = SQLiteDatabase.openDatabase(path, null,
                            SQLiteDatabase.OPEN_READONLY,
                            new DatabaseCorruptionHandler());
                }

                // Read once per open; getVersion returns this cached value until close is called.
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

    public ShangxiDao.ShangxiRow getEntry(int position, long flags) {
        if (openDatabase()) {
            return ShangxiDao.queryEntry(database, position, flags);
        }
        return new ShangxiDao.ShangxiRow();
    }

    public String getText(int position) {
        if (openDatabase()) {
            return ShangxiHelper.queryText(database, position);
        }
        return "";
    }

    public String getDictDir() {
        return AppState.cacheDir + "dict/";
    }

    public String getFileName() {
        return FILE_NAME;
    }

    private static final String FILE_NAME = "poem_shangxi.db";

    public boolean exists2() {
        String path = getDictDir() + getFileName();
        File file = new File(path);
        return file.exists();
    }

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

    public static final int MIN_VERSION = 3;

    public static final int MAX_VERSION = 6;

    /**
     * Returns false when the file is absent. Otherwise it compares with MAX_VERSION: a file
     * stamped 4 gives true, and a file that exists but fails to open reports 0, which also gives
     * true.
     */
    public boolean needsUpgrade() {
        if (!exists2()) {
            Logger3.log("AuthorDatabase is not Exist");
            return false;
        }
        return getInstance().getVersion() < MAX_VERSION;
    }

}
