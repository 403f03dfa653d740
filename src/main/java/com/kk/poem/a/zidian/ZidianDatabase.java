/*
 * Holds one lazily opened, read-only connection to the zidian dictionary file in the cache dict
 * directory and serves character records, text lookups, the rule list and a file checksum from it.
 * Every query method calls openDatabase first; the connection and its cached user version persist
 * until close. Record annotations are post-processed by TextProcessor before being returned.
 */
package com.kk.poem.a.zidian;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data.DatabaseCorruptionHandler;
import com.kk.poem.util.AppState;
import com.kk.poem.util.TextProcessor;

import java.io.File;
import java.util.List;

public class ZidianDatabase {
    private static ZidianDatabase INSTANCE;
    private static final String DB_FILE_NAME = "poem_zidian.db";
    private SQLiteDatabase database;
    private boolean isOpen;
    private int version;
    
    private ZidianDatabase() {
    }
    
    /**
     * Creates the instance and the dict directory only on the first call.
     */
    public static ZidianDatabase getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new ZidianDatabase();
            File dir = new File(AppState.cacheDir + "dict/");
            if(!dir.exists()) {
                dir.mkdirs();
            }
        }
        return INSTANCE;
    }
    
    /**
     * Once isOpen is true, the file is not reopened and its version is not reread until close
     * clears the flag. A missing file or failed open returns false and is retried next time.
     */
    private boolean openDatabase() {
        if(!isOpen) {
            String path = getDictDir() + DB_FILE_NAME;
            File file = new File(path);
            if(!file.exists()) return false;
            try {
                if (Build.VERSION.SDK_INT <= 15) {
                   database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
               } else {
                   database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, new DatabaseCorruptionHandler());
               }
               version = database.getVersion();
            } catch(Exception e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
                return false;
            }
            isOpen = true;
        }
        return true;
    }
    
    /**
     * When the file cannot be opened, the blank record skips TextProcessor. Otherwise the
     * annotation is processed as returned, which is null when ANNOTATION_FLAG was not requested or
     * no row matched.
     */
    public ZiRecords.ZiRecord getRecord(int id, long requestedFields) {
        ZiRecords.ZiRecord record = null;
        if (!openDatabase()) {
            record = new ZiRecords.ZiRecord();
        } else {
            record = ZiRecords.queryRecord(database, id, requestedFields);
            record.annotation = TextProcessor.process(record.annotation);
        }
        return record;
    }
    
    public String getText(int textId) {
        if(!openDatabase()) return "";
        return ZidianTextReader.readText(database, textId);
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
        if(database != null) {
            database.close();
            database = null;
        }
        isOpen = false;
    }
    
    /**
     * 0 signals that the file is missing or could not be opened.
     */
    public int getVersion() {
        if(!openDatabase()) return 0;
        return version;
    }
    
    /**
     * Delegates to the corruption reporter's CRC32 with the full database path.
     */
    public long getFileInfo() {
        return DatabaseCorruptionHandler.CorruptionReporter.computeCrc32(getDictDir() + DB_FILE_NAME);
    }
    
    /**
     * Returns null when the database cannot be opened, whereas RuleReader itself returns an empty
     * list on a missing row or read error.
     */
    public List<String[]> getRules() {
        return openDatabase() ? RuleReader.readRules(database) : null;
    }
}
