/*
 * Keeps rows in the local_record table that link a poem id to a file on local storage, with its
 * duration, time and server values. All access goes through PoemProvider.LOCAL_RECORD_URI. The
 * readers return records with the latest record_time text first and copy each row into
 * LocalRecordInfo, including its _id. The update and delete methods then use that _id to address a
 * single row. Inserts are refused unless the poem id is positive and the file exists on disk at
 * that moment. Provider failures are caught and logged via ErrorLogger, so callers see only empty
 * lists, false or 0.
 */
package com.kk.poem.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.LocalRecordInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalRecordDao {

  /**
   * Log tag, used only for the debug line after a successful insert.
   */
  private static final String tag = LocalRecordDao.class.getSimpleName();

  public static final String TABLE_NAME = "local_record";
  private static final String idColumn = "_id";
  private static final String poemIdColumn = "poemId";
  private static final String renameColumn = "rename";
  private static final String localFileColumn = "local_file";
  private static final String recordDurationColumn = "record_duration";
  private static final String recordTimeColumn = "record_time";
  private static final String vidValueColumn = "vid_value";
  private static final String shaValueColumn = "sha_value";
  
  /**
   * record_time is TEXT, so the DESC sort in the finders compares strings. Times sort by date only
   * if they are written in a fixed-width format with the most significant part first.
   */
  public static final String createTableSql = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME
      + "\"( " + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, "
      + poemIdColumn + " INTEGER, "
      + renameColumn + " TEXT, "
      + localFileColumn + " TEXT, "
      + recordDurationColumn + " INTEGER, "
      + recordTimeColumn + " TEXT, "
      + vidValueColumn + " TEXT, "
      + shaValueColumn + " TEXT)";
  
  /**
   * Returns all records, latest record_time text first. An empty table gives an empty list; an
   * error partway returns the rows read so far.
   */
  public static List<LocalRecordInfo> findAll(Context context) {
    ArrayList<LocalRecordInfo> result = new ArrayList<LocalRecordInfo>();
    // _id is included so callers can pass info.mId to updateRename, updateServerIds or deleteById.
    String[] columns = new String[] { idColumn, poemIdColumn, renameColumn, localFileColumn, 
        recordDurationColumn, recordTimeColumn, vidValueColumn, shaValueColumn};
    final Uri LOCAL_RECORD_URI = PoemProvider.LOCAL_RECORD_URI;
    Cursor c = null;
    try {
      c = context.getContentResolver().query(LOCAL_RECORD_URI, columns,
          null, null, recordTimeColumn + " DESC");
      // This guard is needed before the do-while, which reads a row before it ever calls
      // moveToNext.
      if (c != null && c.getCount() > 0) {

        int idColumnIndex = -1;
        int poemIdColumnIdx = -1;
        int renameColumnIdx = -1;
        int localFileColumnIdx = -1;
        int recordDurationColumnIdx = -1;
        int recordTimeColumnIdx = -1;
        int vidValueColumnIdx = -1;
        int shaValueColumnIdx = -1;

        idColumnIndex = c.getColumnIndex(idColumn);
        poemIdColumnIdx = c.getColumnIndex(poemIdColumn);
        renameColumnIdx = c.getColumnIndex(renameColumn);
        localFileColumnIdx = c.getColumnIndex(localFileColumn);
        recordDurationColumnIdx = c.getColumnIndex(recordDurationColumn);
        recordTimeColumnIdx = c.getColumnIndex(recordTimeColumn);
        vidValueColumnIdx = c.getColumnIndex(vidValueColumn);
        shaValueColumnIdx = c.getColumnIndex(shaValueColumn);

        c.moveToFirst();

        do {
          LocalRecordInfo info = new LocalRecordInfo();
          info.mId = c.getInt(idColumnIndex);
          info.poemId = c.getInt(poemIdColumnIdx);
          info.rename = c.getString(renameColumnIdx);
          info.localFile = c.getString(localFileColumnIdx);
          info.recordDuration = c.getInt(recordDurationColumnIdx);
          info.recordTime = c.getString(recordTimeColumnIdx);
          info.serverVid = c.getString(vidValueColumnIdx);
          info.serverSha = c.getString(shaValueColumnIdx);
          result.add(info);
        } while (c.moveToNext());
      }
    } catch (Exception e) {
      // The first stack frame of a Throwable created here is this catch block, so the log points
      // at this method rather than at the original throw site.
      StackTraceElement stackElement = new Throwable().getStackTrace()[0];
      ErrorLogger.log(stackElement.getFileName()
          + ":" + stackElement.getLineNumber(), e.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return result;
  }
  
  /**
   * Uses the same mapping and ordering as findAll, limited to one poem's records.
   */
  public static List<LocalRecordInfo> findByPoemId(Context context, int poemId) {
    ArrayList<LocalRecordInfo> result = new ArrayList<LocalRecordInfo>();
    String[] columns = new String[] { idColumn, poemIdColumn, renameColumn, localFileColumn, 
        recordDurationColumn, recordTimeColumn, vidValueColumn, shaValueColumn};
    final Uri LOCAL_RECORD_URI = PoemProvider.LOCAL_RECORD_URI;
    Cursor c = null;
    try {
      // poemId is an int, so concatenating it adds only digits to the selection; for example,
      // poemId 7 gives "poemId=7".
      String selection = poemIdColumn + "=" + poemId;
      c = context.getContentResolver().query(LOCAL_RECORD_URI, columns,
          selection, null, recordTimeColumn + " DESC");
      if (c != null && c.getCount() > 0) {

        int idColumnIndex = -1;
        int poemIdColumnIdx = -1;
        int renameColumnIdx = -1;
        int localFileColumnIdx = -1;
        int recordDurationColumnIdx = -1;
        int recordTimeColumnIdx = -1;
        int vidValueColumnIdx = -1;
        int shaValueColumnIdx = -1;

        idColumnIndex = c.getColumnIndex(idColumn);
        poemIdColumnIdx = c.getColumnIndex(poemIdColumn);
        renameColumnIdx = c.getColumnIndex(renameColumn);
        localFileColumnIdx = c.getColumnIndex(localFileColumn);
        recordDurationColumnIdx = c.getColumnIndex(recordDurationColumn);
        recordTimeColumnIdx = c.getColumnIndex(recordTimeColumn);
        vidValueColumnIdx = c.getColumnIndex(vidValueColumn);
        shaValueColumnIdx = c.getColumnIndex(shaValueColumn);

        c.moveToFirst();

        do {
          LocalRecordInfo info = new LocalRecordInfo();
          info.mId = c.getInt(idColumnIndex);
          info.poemId = c.getInt(poemIdColumnIdx);
          info.rename = c.getString(renameColumnIdx);
          info.localFile = c.getString(localFileColumnIdx);
          info.recordDuration = c.getInt(recordDurationColumnIdx);
          info.recordTime = c.getString(recordTimeColumnIdx);
          info.serverVid = c.getString(vidValueColumnIdx);
          info.serverSha = c.getString(shaValueColumnIdx);
          result.add(info);
        } while (c.moveToNext());
      }
    } catch (Exception e) {
      StackTraceElement stackElement = new Throwable().getStackTrace()[0];
      ErrorLogger.log(stackElement.getFileName()
          + ":" + stackElement.getLineNumber(), e.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return result;
  }
  
  /**
   * A null or empty newName returns false without touching the database. Otherwise it sets rename
   * on the row with this _id. It returns true only when a row changed, so an unknown id and a
   * provider error both give false.
   */
  public static boolean updateRename(Context context, int id, String newName) {
    boolean ret = false;
    if (!TextUtils.isEmpty(newName)) {
      String where = idColumn + "=" + id;
      ContentValues values = new ContentValues();
      values.put(renameColumn, newName);
      int result = 0;
      try {
        result = context.getContentResolver().update(
            PoemProvider.LOCAL_RECORD_URI, values, where, null);
      } catch (Exception e) {
        StackTraceElement stackElement = new Throwable().getStackTrace()[0];
        ErrorLogger.log(stackElement.getFileName()
            + ":" + stackElement.getLineNumber(), e.toString());
      }
      if (result > 0) {
        ret = true;
      }
    }
    return ret;
  }

  /**
   * Stores the server values for one row. vidKey must be non-empty or nothing is written, but
   * shaKey is written as given, null included.
   */
  public static boolean updateServerIds(Context context, int id,
      String vidKey, String shaKey) {
    boolean ret = false;
    if (!TextUtils.isEmpty(vidKey)) {
      String where = idColumn + "=" + id;
      ContentValues values = new ContentValues();
      values.put(vidValueColumn, vidKey);
      values.put(shaValueColumn, shaKey);
      int result = 0;
      try {
        result = context.getContentResolver().update(
            PoemProvider.LOCAL_RECORD_URI, values, where, null);
      } catch (Exception e) {
        StackTraceElement stackElement = new Throwable().getStackTrace()[0];
        ErrorLogger.log(stackElement.getFileName()
            + ":" + stackElement.getLineNumber(), e.toString());
      }
      if (result > 0) {
        ret = true;
      }
    }
    return ret;
  }
  
  public static boolean insert(Context context, LocalRecordInfo info) {
    // Rejects a null info, a poem id of 0 or below, or an empty path by returning false before the
    // provider is used.
    if (info == null || info.poemId <= 0 || TextUtils.isEmpty(info.localFile)) {
      return false;
    }
    // The file must exist now; a path whose file is already gone is not recorded.
    if (!new File(info.localFile).exists()) {
      return false;
    }
    boolean ret = false;
    try {
      ContentResolver resolver = context.getContentResolver();
      ContentValues values = new ContentValues();
      values.put(poemIdColumn, info.poemId);
      values.put(renameColumn, info.rename);
      values.put(localFileColumn, info.localFile);
      values.put(recordDurationColumn, info.recordDuration);
      values.put(recordTimeColumn, info.recordTime);
      values.put(vidValueColumn, info.serverVid);
      values.put(shaValueColumn, info.serverSha);
      Uri result = resolver.insert(PoemProvider.LOCAL_RECORD_URI, values);
      if (result != null) {
        ret = true;
        Log.d(tag, "add Local record ret=" + ret);
      }
    } catch (Exception e) {
      StackTraceElement stackElement = new Throwable().getStackTrace()[0];
      ErrorLogger.log(stackElement.getFileName()
          + ":" + stackElement.getLineNumber(), e.toString());
    }
    return ret;
  }

  /**
   * Runs the same checks and writes the same columns as insert, but returns the new row's _id. 0
   * means rejected or failed, and ids assigned by AUTOINCREMENT start at 1.
   */
  public static int insertAndGetId(Context context, LocalRecordInfo info) {
    if (info == null || info.poemId <= 0 || TextUtils.isEmpty(info.localFile)) {
      return 0;
    }
    if (!new File(info.localFile).exists()) {
      return 0;
    }
    int ret = 0;
    try {
      ContentResolver resolver = context.getContentResolver();
      ContentValues values = new ContentValues();
      values.put(poemIdColumn, info.poemId);
      values.put(renameColumn, info.rename);
      values.put(localFileColumn, info.localFile);
      values.put(recordDurationColumn, info.recordDuration);
      values.put(recordTimeColumn, info.recordTime);
      values.put(vidValueColumn, info.serverVid);
      values.put(shaValueColumn, info.serverSha);
      Uri result = resolver.insert(PoemProvider.LOCAL_RECORD_URI, values);
      if (result != null) {
        // the new row id is the last path segment of the returned uri
        String value = result.toString();
        // Example: a returned URI ending in "/42" has its text after the last slash taken, giving
        // 42. If that text is not a number, parseInt throws and the catch leaves 0.
        int lastIndexOfSlash = value.lastIndexOf("/");
        String deleteId = value.substring(lastIndexOfSlash + 1,
            value.length());
        ret = Integer.parseInt(deleteId);
      }
    } catch (Exception e) {
      StackTraceElement stackElement = new Throwable().getStackTrace()[0];
      ErrorLogger.log(stackElement.getFileName()
          + ":" + stackElement.getLineNumber(), e.toString());
    }
    return ret;
  }
  
  /**
   * Deletes the row with this _id; true if a row was removed.
   */
  public static boolean deleteById(Context context, int id) {
    boolean ret = false;
    try {
      String where = idColumn + "=" + id;
      int result = context.getContentResolver().delete(PoemProvider.LOCAL_RECORD_URI, where, null);
      if (result > 0) {
        ret = true;
      }
    } catch (Exception e) {
      StackTraceElement stackElement = new Throwable().getStackTrace()[0];
      ErrorLogger.log(stackElement.getFileName()
          + ":" + stackElement.getLineNumber(), e.toString());
    }
    return ret;
  }

  /**
   * Deletes every row for this poem whose record_time text equals time exactly. time is bound as
   * an argument, while the int poemId is concatenated. String.valueOf turns a null time into the
   * text "null".
   */
  public static boolean deleteByPoemIdAndTime(Context context,
      int poemId, String time) {
    boolean ret = false;
    try {
      String where = poemIdColumn + "=" + poemId + " AND "
              + recordTimeColumn + "=?";
      int result = context.getContentResolver().delete(PoemProvider.LOCAL_RECORD_URI, where,
          new String[] { String.valueOf(time) });
      if (result > 0) {
        ret = true;
      }
    } catch (Exception e) {
      StackTraceElement stackElement = new Throwable().getStackTrace()[0];
      ErrorLogger.log(stackElement.getFileName()
          + ":" + stackElement.getLineNumber(), e.toString());
    }
    return ret;
  }
}
