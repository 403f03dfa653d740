/*
 * Keeps one lazily opened, read-only connection to the zhujie dictionary file under the cache dict
 * directory and serves records and text lookups from it. openDatabase runs before every query,
 * opening the file at most once per open/close cycle and caching its user version. A missing file
 * or failed open makes the accessors return a blank record, "" or version 0 rather than throwing.
 */
package com.kk.poem.a.zhujie;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data.DatabaseCorruptionHandler;
import com.kk.poem.util.AppState;
import com.kk.poem.util.Logger3;

import java.io.File;

public class ZhujieDatabase {
    private static ZhujieDatabase INSTANCE;
    private static final String DB_FILE_NAME = "poem_zhujie.db";
    private SQLiteDatabase database;
    private boolean isOpen;
    private int version;
    public static final int LEGACY_VERSION = 3;
    public static final int REQUIRED_VERSION = 6;
    
    private ZhujieDatabase() {
    }
    
    /**
     * Only the first call builds the instance and creates the dict directory; every later call
     * returns that same object.
     */
    public static ZhujieDatabase getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new ZhujieDatabase();
            File dir = new File(AppState.cacheDir + "dict/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return INSTANCE;
    }
    
    /**
     * The flag is raised only after the open and version read both succeed, so failures leave it
     * false and the next call tries again.
     */
    private boolean openDatabase() {
        if (!isOpen) {
            String path = getDictDir() + DB_FILE_NAME;
            File file = new File(path);
            if (!file.exists()) return false;
            try {
                if (Build.VERSION.SDK_INT <= 15) {
                   database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
               } else {
                   database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, new DatabaseCorruptionHandler());
               }
               version = database.getVersion();
            } catch(Exception e) {
                // Frame 0 of a new Throwable points at this method, so the logged tag gives this
                // file name and the line of the catch block.
                StackTraceElement element = new Throwable().getStackTrace()[0];
                ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
                return false;
            }
            isOpen = true;
        }
        return true;
    }
    
    public ZhujieRecords.ZhujieRecord getRecord(int id, long requestedFields) {
        if (!openDatabase()) return new ZhujieRecords.ZhujieRecord();
        return ZhujieRecords.queryRecord(database, id, requestedFields);
    }
    
    public String getText(int textId) {
        if (!openDatabase()) return "";
        return ZhujieTextReader.readText(database, textId);
    }
    
    public String getDictDir() {
        return AppState.cacheDir + "dict/";
    }
    
    public String getFileName() {
        return DB_FILE_NAME;
    }
    
    public boolean databaseExists() {
        String path = getDictDir() + DB_FILE_NAME;
        File file = new File(path);
        return file.exists();
    }
    
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        isOpen = false;
    }
    
    public int getVersion() {
        if (!openDatabase()) return 0;
        return version;
    }
    
    /**
     * Reports false for a missing file. An existing file that cannot be opened yields version 0,
     * which is below 6 and so reports true.
     */
    public boolean isUpdateNeeded() {
        boolean res = false;
        if (!databaseExists()) {
            Logger3.log("ZhujieDatabase is not Exist");
        } else if (ZhujieDatabase.getInstance().getVersion() < REQUIRED_VERSION) {
            res = true;
        }
        return res;
    }
}
