/*
 * Reads and writes the app's user settings, all kept in the one row with _id 1 of the setting
 * table and reached through the content resolver at PoemProvider.SETTING_URI rather than through a
 * direct database handle. Each getter queries a single column of that row and falls back to a
 * fixed default when the cursor is null or empty or the query throws. Each setter updates a single
 * column of the same row and reports success only when the update changed a row. The schema, the
 * ALTER statements that add later columns and the default-row INSERT are exposed as strings for
 * the code that builds the database. Night mode is also cached in a static field, so isNightMode
 * reflects the stored value only after loadNightMode or a successful setOnNightMode has run in
 * this process.
 */
package com.kk.poem.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import com.kk.poem.analytics.ErrorLogger;

/**
 * Every member is static and the only mutable state is nightMode; each method takes a Context just
 * to reach its content resolver, and nothing here inserts a row, so the row with _id 1 has to
 * exist already.
 */
public class CacheDirProvider
{

    /**
     * The SQL strings below spell the table name out literally instead of using this constant, so
     * a rename has to touch all of them.
     */
    public static final String TABLE_NAME = "setting";

    /**
     * Every query and update filters on _id=1, so the whole class works on a single row; if that
     * row is absent, getters return their defaults and setters return false.
     */
    private static final String ID_COLUMN = "_id";

    /**
     * Holds 1, 2 or 3, the only sizes setTextSize will write.
     */
    public static final String COLUMN_TEXT_SIZE = "text_size";

    public static final String COLUMN_DISPLAY_MODE = "display_mode";

    public static final String COLUMN_COMMON_WORD = "common_word";

    /**
     * Like the other on/off columns, this stores 1 or 0 and readers treat any value above 0 as on.
     */
    public static final String COLUMN_AUTO_DOWNLOAD = "auto_download";

    public static final String COLUMN_RECORD_HISTORY = "record_history";

    public static final String COLUMN_OPEN_BBS = "open_bbs";
    
    public static final String COLUMN_RECEIVE_BBS = "receive_bbs";
    
    public static final String COLUMN_RECEIVE_VOICE = "receive_voice";
    
    public static final String COLUMN_RECEIVE_VIBRATE = "receive_vibrate";
    
    /**
     * The only TEXT column; getSdcardPath swaps a null or empty value for the current external
     * storage path.
     */
    public static final String COLUMN_SDCARD_PATH = "sdcard_path";
    
    public static final String COLUMN_OPEN_NOTIFICATION_BAR = "open_notification_bar";
    
    /**
     * Read by loadNightMode into the static nightMode cache and written by setOnNightMode; 0 means
     * off.
     */
    public static final String COLUMN_ON_NIGHT_MODE = "on_night_mode";
    
    /**
     * This column order fixes the positional order of INSERT_DEFAULT_SQL, which supplies values
     * without naming columns, so adding or reordering a column means changing both. Because of IF
     * NOT EXISTS, running this on a database that already has the table changes nothing, so
     * columns added later reach old tables only through the ALTER statements.
     */
    public final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"setting\"("+
                                                  " _id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                                  " text_size INTEGER,"+
                                                  " display_mode INTEGER,"+
                                                  " common_word INTEGER,"+
                                                  " auto_download INTEGER,"+
                                                  " record_history INTEGER,"+
                                                  " open_bbs INTEGER,"+
                                                  "receive_bbs INTEGER,"+
                                                  "receive_voice INTEGER,"+
                                                  "receive_vibrate INTEGER,"+
                                                  "sdcard_path TEXT,"+ 
                                                  " open_notification_bar INTEGER,"+
                                                  " on_night_mode INTEGER)";
    
    /**
     * Each ALTER adds one column with a DEFAULT equal to what the default row gets, so an existing
     * row picks up the same setting as a fresh one: 1 for the forum and alert flags, 0 for night
     * mode. SQLite rejects ADD COLUMN for a column that already exists, so each statement only
     * succeeds on a table that lacks that column.
     */
    public final static String ALTER_ADD_OPEN_BBS_SQL = "ALTER TABLE setting ADD COLUMN open_bbs INTEGER DEFAULT 1;";
    
    public final static String ALTER_ADD_RECEIVE_BBS_SQL = "ALTER TABLE setting ADD COLUMN receive_bbs INTEGER DEFAULT 1;";
    
    public final static String ALTER_ADD_RECEIVE_VOICE_SQL = "ALTER TABLE setting ADD COLUMN receive_voice INTEGER DEFAULT 1;";
    
    public final static String ALTER_ADD_RECEIVE_VIBRATE_SQL = "ALTER TABLE setting ADD COLUMN receive_vibrate INTEGER DEFAULT 1;";
    
    /**
     * Defaults to 0, unlike the other added flags, matching the last value of INSERT_DEFAULT_SQL
     * and the 0 that loadNightMode falls back to.
     */
    public final static String ALTER_ADD_ON_NIGHT_MODE_SQL = "ALTER TABLE setting ADD COLUMN on_night_mode INTEGER DEFAULT 0;";
    
    /**
     * Same value as TEXT_SIZE_MEDIUM; it fills the default row and is getTextSize's fallback.
     */
    public final static int DEFAULT_TEXT_SIZE = 2;
    
    public final static int TEXT_SIZE_SMALL = 1;
    
    public final static int TEXT_SIZE_MEDIUM = 2;
    
    public final static int TEXT_SIZE_LARGE = 3;
    
    /**
     * setDisplayMode accepts only these two values; DISPLAY_MODE_TWO is also the fallback of
     * getCommonWord and one of the two values setCommonWord accepts.
     */
    public final static int DISPLAY_MODE_ONE = 1;
    
    public final static int DISPLAY_MODE_TWO = 2;
    
    public final static int COMMON_WORD_ONE = 1;
    
    /**
     * The getExternalStoragePath call keeps this from being a compile-time constant, so the string
     * is built when the class loads and embeds the external storage path of that moment. The
     * values follow CREATE_TABLE_SQL: _id 1, text_size 2, display_mode 1, common_word 1, six 1s
     * for auto_download through receive_vibrate, the path, 1 for open_notification_bar and 0 for
     * on_night_mode, thirteen in all. Pinning _id to 1 is what lets every WHERE _id=1 here find
     * the row.
     */
    public final static String INSERT_DEFAULT_SQL = "INSERT INTO \"setting\" VALUES (1, "
                                                 +DEFAULT_TEXT_SIZE+", "
                                                 +DISPLAY_MODE_ONE+", "
                                                 +COMMON_WORD_ONE+", 1, 1, 1, 1, 1, 1, \"" + getExternalStoragePath() + "\", 1, 0)";
    
    /**
     * Process-wide copy of on_night_mode; it starts false and changes only in loadNightMode and
     * after a successful setOnNightMode, so writes to the table made elsewhere are not seen until
     * loadNightMode runs again.
     */
    private static boolean nightMode;
    
    /**
     * Returns the stored size, or DEFAULT_TEXT_SIZE (2) when there is no row or the read throws;
     * the stored value is passed through without checking that it lies in 1 to 3.
     */
    public static int getTextSize(Context context)
    {        
        Cursor cursor = null;
        // Stays at the default when the cursor is null or empty, so those cases return 2 without
        // logging anything.
        int textSize = DEFAULT_TEXT_SIZE;
        try 
        {
            String cols[] = new String[] { COLUMN_TEXT_SIZE };
            cursor = context.getContentResolver().query(PoemProvider.SETTING_URI, // URI
                            cols, // SELECT COL_NAME
                            ID_COLUMN+"=1", // WHERE
                            null, // WHERE args
                            null // ORDER BY
            );
            // The count check keeps moveToFirst and the read from running on an empty result,
            // where there is no row to read.
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                textSize = cursor.getInt(cursor.getColumnIndex(COLUMN_TEXT_SIZE));
            }
        }
        catch (Exception e)
        {
            // Element 0 of a new Throwable's trace is this method at this catch block, so the log
            // key names where the failure was caught, not where it arose; the exception itself is
            // logged only as its toString.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            // The finally block still closes the cursor after this return.
            return DEFAULT_TEXT_SIZE;
        }
        finally
        {
            // Closing in finally releases the cursor on the normal path and on the exception path
            // alike.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return textSize;
    }
    
    /**
     * Reads only the cached field, without any query, and returns false until loadNightMode or
     * setOnNightMode has updated it in this process.
     */
    public static boolean isNightMode()
    {
        return nightMode;
    }
    
    
    
    /**
     * Only 1, 2 or 3 are written; any other size returns false without touching the table. True
     * means the update matched the _id 1 row.
     */
    public static boolean setTextSize(Context context,int textSize){
        if(textSize==TEXT_SIZE_SMALL||textSize==TEXT_SIZE_MEDIUM||textSize==TEXT_SIZE_LARGE){
            ContentValues values = new ContentValues();
            values.put(COLUMN_TEXT_SIZE, textSize);
            // Starts at 0 so that an update that throws leaves the result false.
            int rows = 0;
            try
            {
                rows = context.getContentResolver().update(PoemProvider.SETTING_URI, // URI
                                values, // VALUES
                                ID_COLUMN + "=1", // WHERE
                                null // WHERE args
                );
            }
            catch (Exception e)
            {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            }
            
            // rows is 0 both when the update threw and when no row has _id 1, so a false result
            // doesn't tell the caller which case happened.
            return rows>0;
        }
        return false;
    }
    
    /**
     * Null and empty paths are refused before any update, so the column can't be blanked through
     * here; getSdcardPath would map such a value to the external storage path anyway.
     */
    public static boolean setSdcardPath(Context context,String sdcardPath){
        if(!TextUtils.isEmpty(sdcardPath)){
            ContentValues values = new ContentValues();
            values.put(COLUMN_SDCARD_PATH, sdcardPath);
            int rows = 0;
            try
            {
                rows = context.getContentResolver().update(PoemProvider.SETTING_URI, // URI
                                values, // VALUES
                                ID_COLUMN + "=1", // WHERE
                                null // WHERE args
                );
            }
            catch (Exception e)
            {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            }
            
            return rows>0;
        }
        return false;
    }
    
    /**
     * Maps true to 1 and false to 0, the encoding isAutoDownload reads back; there is no input to
     * validate, so the update is always attempted.
     */
    public static boolean setAutoDownload(Context context,boolean autoDownload){
        int autoDownloadInt = 0;
        if(autoDownload){
            autoDownloadInt = 1;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_AUTO_DOWNLOAD, autoDownloadInt);
        int rows = 0;
        try
        {
            rows = context.getContentResolver().update(PoemProvider.SETTING_URI, // URI
                            values, // VALUES
                            ID_COLUMN + "=1", // WHERE
                            null // WHERE args
            );
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
        }
        
        return rows>0;
    }
    
    
    /**
     * Falls back to DISPLAY_MODE_ONE (1), the same value the default row holds, when there is no
     * row or the read throws.
     */
    public static int getDisplayMode(Context context){
        Cursor cursor = null;
        int displayMode = DISPLAY_MODE_ONE;
        try
        {
            String cols[] = new String[] { COLUMN_DISPLAY_MODE };
            cursor = context.getContentResolver().query(PoemProvider.SETTING_URI, // URI
                            cols, // SELECT COL_NAME
                            ID_COLUMN+"=1", // WHERE
                            null, // WHERE args
                            null // ORDER BY
            );
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                displayMode = cursor.getInt(cursor.getColumnIndex(COLUMN_DISPLAY_MODE));
            }
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            return DISPLAY_MODE_ONE;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return displayMode;
    }
    
    /**
     * Asks the platform on each call, so later results can differ from the path fixed into
     * INSERT_DEFAULT_SQL at class load.
     */
    private static String getExternalStoragePath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    
    /**
     * Writes only DISPLAY_MODE_ONE or DISPLAY_MODE_TWO; any other value returns false without an
     * update.
     */
    public static boolean setDisplayMode(Context context,int displayMode){
        if(displayMode==DISPLAY_MODE_ONE||displayMode==DISPLAY_MODE_TWO){
            ContentValues values = new ContentValues();
            values.put(COLUMN_DISPLAY_MODE, displayMode);
            int rows = 0;
            try
            {
                rows = context.getContentResolver().update(PoemProvider.SETTING_URI, // URI
                                values, // VALUES
                                ID_COLUMN + "=1", // WHERE
                                null // WHERE args
                );
            }
            catch (Exception e)
            {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            }
            
            return rows>0;
        }
        return false;
    }
    
    /**
     * Same 1 or 0 encoding as the other flag setters; isRecordHistory reads it back and treats a
     * missing row as on.
     */
    public static boolean setRecordHistory(Context context,boolean recordHistory){
        int recordHistoryInt = 0;
        if(recordHistory){
            recordHistoryInt = 1;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_RECORD_HISTORY, recordHistoryInt);
        int rows = 0;
        try
        {
            rows = context.getContentResolver().update(PoemProvider.SETTING_URI, // URI
                            values, // VALUES
                            ID_COLUMN + "=1", // WHERE
                            null // WHERE args
            );
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
        }
        
        return rows>0;
    }
    
    
    /**
     * The fallback here is DISPLAY_MODE_TWO, which is 2, while the default row stores 1, so a
     * missing row reads as 2 but a freshly inserted row reads as 1.
     */
    public static int getCommonWord(Context context){
        Cursor cursor = null;
        int commonWord = DISPLAY_MODE_TWO;
        try
        {
            String cols[] = new String[] { COLUMN_COMMON_WORD };
            cursor = context.getContentResolver().query(PoemProvider.SETTING_URI, // URI
                            cols, // SELECT COL_NAME
                            ID_COLUMN+"=1", // WHERE
                            null, // WHERE args
                            null // ORDER BY
            );
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                commonWord = cursor.getInt(cursor.getColumnIndex(COLUMN_COMMON_WORD));
            }
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            return DISPLAY_MODE_TWO;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return commonWord;
    }
    
    
    /**
     * Accepts exactly 1 (COMMON_WORD_ONE) and 2 (DISPLAY_MODE_TWO), the pair getCommonWord can
     * return from its default and from a row this method wrote.
     */
    public static boolean setCommonWord(Context context,int commonWord){
        if(commonWord==DISPLAY_MODE_TWO||commonWord==COMMON_WORD_ONE){
            ContentValues values = new ContentValues();
            values.put(COLUMN_COMMON_WORD, commonWord);
            int rows = 0;
            try
            {
                rows = context.getContentResolver().update(PoemProvider.SETTING_URI, // URI
                                values, // VALUES
                                ID_COLUMN + "=1", // WHERE
                                null // WHERE args
                );
            }
            catch (Exception e)
            {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            }
            
            return rows>0;
        }
        return false;
    }
    
    /**
     * Writes 1 or 0 to open_bbs; isOpenBbs reads it back and defaults to true.
     */
    public static boolean setOpenBbs(Context context,boolean openBbs){
        int openBbsInt = 0;
        if(openBbs){
            openBbsInt = 1;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_OPEN_BBS, openBbsInt);
        int rows = 0;
        try
        {
            rows = context.getContentResolver().update(PoemProvider.SETTING_URI, // URI
                            values, // VALUES
                            ID_COLUMN + "=1", // WHERE
                            null // WHERE args
            );
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
        }
        
        return rows>0;
    }
    
    /**
     * Writes 1 or 0 to receive_bbs; a false result means nothing changed, either because the
     * update threw or no row had _id 1.
     */
    public static boolean setReceiveBbs(Context context,boolean receiveBbs){
        int receiveBbsInt = 0;
        if(receiveBbs){
            receiveBbsInt = 1;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_RECEIVE_BBS, receiveBbsInt);
        int rows = 0;
        try
        {
            rows = context.getContentResolver().update(PoemProvider.SETTING_URI, // URI
                            values, // VALUES
                            ID_COLUMN + "=1", // WHERE
                            null // WHERE args
            );
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
        }
        
        return rows>0;
    }
    
    /**
     * Writes 1 or 0 to receive_voice; isReceiveVoice reads it back with a default of true.
     */
    public static boolean setReceiveVoice(Context context,boolean receiveVoice){
        int receiveVoiceInt = 0;
        if(receiveVoice){
            receiveVoiceInt = 1;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_RECEIVE_VOICE, receiveVoiceInt);
        int rows = 0;
        try
        {
            rows = context.getContentResolver().update(PoemProvider.SETTING_URI, // URI
                            values, // VALUES
                            ID_COLUMN + "=1", // WHERE
                            null // WHERE args
            );
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
        }
        
        return rows>0;
    }
    
    /**
     * Writes 1 or 0 to receive_vibrate, read back by isReceiveVibrate.
     */
    public static boolean setReceiveVibrate(Context context,boolean receiveVibrate){
        int receiveVibrateInt = 0;
        if(receiveVibrate){
            receiveVibrateInt = 1;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_RECEIVE_VIBRATE, receiveVibrateInt);
        int rows = 0;
        try
        {
            rows = context.getContentResolver().update(PoemProvider.SETTING_URI, // URI
                            values, // VALUES
                            ID_COLUMN + "=1", // WHERE
                            null // WHERE args
            );
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
        }
        
        return rows>0;
    }
    
    
    /**
     * Writes 1 or 0 to open_notification_bar, read back by isOpenNotificationBar, which treats a
     * missing row as on.
     */
    public static boolean setOpenNotificationBar(Context context,boolean openNotificationBar){
        int openNotificationBarInt = 0;
        if(openNotificationBar){
            openNotificationBarInt = 1;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_OPEN_NOTIFICATION_BAR, openNotificationBarInt);
        int rows = 0;
        try
        {
            rows = context.getContentResolver().update(PoemProvider.SETTING_URI, // URI
                            values, // VALUES
                            ID_COLUMN + "=1", // WHERE
                            null // WHERE args
            );
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
        }
        
        return rows>0;
    }
    
    /**
     * Unlike the other flag setters, this also updates the static nightMode cache, but only when a
     * row was changed, so a failed write leaves isNightMode reporting the old value.
     */
    public static boolean setOnNightMode(Context context,boolean onNightMode){
        int onNightModeInt = 0;
        if(onNightMode){
            onNightModeInt = 1;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_ON_NIGHT_MODE, onNightModeInt);
        int rows = 0;
        try
        {
            rows = context.getContentResolver().update(PoemProvider.SETTING_URI, // URI
                            values, // VALUES
                            ID_COLUMN + "=1", // WHERE
                            null // WHERE args
            );
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
        }
        // Example: with the _id 1 row present, setOnNightMode(context, true) gets rows 1, sets
        // nightMode true and returns true; with no such row rows is 0, the cache is left as it was
        // and the result is false.
        if(rows>0){
            if(onNightModeInt==1){
                nightMode = true;
            }else{
                nightMode = false;
            }
            return true;            
        }
        return false;
    }
    
    /**
     * temp starts at 1, so an empty or null cursor reads as enabled, and a thrown query returns
     * true explicitly; only a stored value of 0 or less gives false.
     */
    public static boolean isAutoDownload(Context context){
        Cursor cursor = null;
        int temp = 1;
        try
        {
            String cols[] = new String[] { COLUMN_AUTO_DOWNLOAD };
            cursor = context.getContentResolver().query(PoemProvider.SETTING_URI, // URI
                            cols, // SELECT COL_NAME
                            ID_COLUMN+"=1", // WHERE
                            null, // WHERE args
                            null // ORDER BY
            );
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                temp = cursor.getInt(cursor.getColumnIndex(COLUMN_AUTO_DOWNLOAD));
            }
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            return true;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // Any positive stored value counts as on, so a stored 2 would also return true.
        return temp>0;
    }
    
    /**
     * Same pattern as isAutoDownload on open_bbs: true when the row is missing or the read fails,
     * false only for a stored value of 0 or less.
     */
    public static boolean isOpenBbs(Context context){
        Cursor cursor = null;
        int temp = 1;
        try
        {
            String cols[] = new String[] { COLUMN_OPEN_BBS };
            cursor = context.getContentResolver().query(PoemProvider.SETTING_URI, // URI
                            cols, // SELECT COL_NAME
                            ID_COLUMN+"=1", // WHERE
                            null, // WHERE args
                            null // ORDER BY
            );
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                temp = cursor.getInt(cursor.getColumnIndex(COLUMN_OPEN_BBS));
            }
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            return true;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return temp>0;
    }
    
    /**
     * Reads receive_bbs with the same default of true on a missing row or failure.
     */
    public static boolean isReceiveBbs(Context context){
        Cursor cursor = null;
        int temp = 1;
        try
        {
            String cols[] = new String[] { COLUMN_RECEIVE_BBS };
            cursor = context.getContentResolver().query(PoemProvider.SETTING_URI, // URI
                            cols, // SELECT COL_NAME
                            ID_COLUMN+"=1", // WHERE
                            null, // WHERE args
                            null // ORDER BY
            );
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                temp = cursor.getInt(cursor.getColumnIndex(COLUMN_RECEIVE_BBS));
            }
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            return true;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return temp>0;
    }
    
    /**
     * Reads record_history; a missing row or a failed query both report true.
     */
    public static boolean isRecordHistory(Context context){
        Cursor cursor = null;
        int temp = 1;
        try
        {
            String cols[] = new String[] { COLUMN_RECORD_HISTORY };
            cursor = context.getContentResolver().query(PoemProvider.SETTING_URI, // URI
                            cols, // SELECT COL_NAME
                            ID_COLUMN+"=1", // WHERE
                            null, // WHERE args
                            null // ORDER BY
            );
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                temp = cursor.getInt(cursor.getColumnIndex(COLUMN_RECORD_HISTORY));
            }
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            return true;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return temp>0;
    }
    
    /**
     * Reads receive_voice; like the other flag readers except loadNightMode, it defaults to on.
     */
    public static boolean isReceiveVoice(Context context){
        Cursor cursor = null;
        int temp = 1;
        try
        {
            String cols[] = new String[] { COLUMN_RECEIVE_VOICE };
            cursor = context.getContentResolver().query(PoemProvider.SETTING_URI, // URI
                            cols, // SELECT COL_NAME
                            ID_COLUMN+"=1", // WHERE
                            null, // WHERE args
                            null // ORDER BY
            );
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                temp = cursor.getInt(cursor.getColumnIndex(COLUMN_RECEIVE_VOICE));
            }
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            return true;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return temp>0;
    }
    
    /**
     * Reads receive_vibrate, returning true when nothing can be read.
     */
    public static boolean isReceiveVibrate(Context context){
        Cursor cursor = null;
        int temp = 1;
        try
        {
            String cols[] = new String[] { COLUMN_RECEIVE_VIBRATE };
            cursor = context.getContentResolver().query(PoemProvider.SETTING_URI, // URI
                            cols, // SELECT COL_NAME
                            ID_COLUMN+"=1", // WHERE
                            null, // WHERE args
                            null // ORDER BY
            );
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                temp = cursor.getInt(cursor.getColumnIndex(COLUMN_RECEIVE_VIBRATE));
            }
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            return true;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return temp>0;
    }
    
    
    /**
     * The only getter that changes state: it refreshes the nightMode cache from the table and
     * returns the same value. It defaults to off, so a missing row and a failed read both set
     * nightMode false, unlike the other flag readers, which default to on.
     */
    public static boolean loadNightMode(Context context){
        
        Cursor cursor = null;
        int temp = 0;
        try
        {
            String cols[] = new String[] { COLUMN_ON_NIGHT_MODE };
            cursor = context.getContentResolver().query(PoemProvider.SETTING_URI, // URI
                            cols, // SELECT COL_NAME
                            ID_COLUMN+"=1", // WHERE
                            null, // WHERE args
                            null // ORDER BY
            );
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                temp = cursor.getInt(cursor.getColumnIndex(COLUMN_ON_NIGHT_MODE));
            }
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            // This catch sets off instead of returning, so the cache update below still runs after
            // a failure.
            temp = 0;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // Runs on every path, including after a failure, so the cache always matches what this
        // call returns.
        if(temp>0){
            nightMode = true;
        }else{
            nightMode = false;
        }
        return temp>0;
    }
    
    /**
     * Reads open_notification_bar; temp starts at 1 and the catch returns true, so only a stored
     * value of 0 or less reports off.
     */
    public static boolean isOpenNotificationBar(Context context){
        Cursor cursor = null;
        int temp = 1;
        try
        {
            String cols[] = new String[] { COLUMN_OPEN_NOTIFICATION_BAR };
            cursor = context.getContentResolver().query(PoemProvider.SETTING_URI, // URI
                            cols, // SELECT COL_NAME
                            ID_COLUMN+"=1", // WHERE
                            null, // WHERE args
                            null // ORDER BY
            );
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                temp = cursor.getInt(cursor.getColumnIndex(COLUMN_OPEN_NOTIFICATION_BAR));
            }
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            return true;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return temp>0;
    }
    
    
    
    
    /**
     * Returns the stored path, or the current external storage path when the column is null or
     * empty, when there is no row, or when the read throws; the result is never empty unless the
     * platform path is.
     */
    public static String getSdcardPath(Context context){
        Cursor cursor = null;
        String path = "";
        try
        {
            String cols[] = new String[] { COLUMN_SDCARD_PATH };
            cursor = context.getContentResolver().query(PoemProvider.SETTING_URI, // URI
                            cols, // SELECT COL_NAME
                            ID_COLUMN+"=1", // WHERE
                            null, // WHERE args
                            null // ORDER BY
            );
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                // getString returns null for a SQL NULL, and the isEmpty check below treats that
                // the same as an empty string.
                path = cursor.getString(cursor.getColumnIndex(COLUMN_SDCARD_PATH));
            }
        }
        catch (Exception e)
        {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName()+":"+element.getLineNumber(), e.toString());
            // Clearing path sends a failed read down the same fallback as an empty column.
            path = "";
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        if(TextUtils.isEmpty(path)){
            return getExternalStoragePath();
        }
        return path;
    }
    
}
