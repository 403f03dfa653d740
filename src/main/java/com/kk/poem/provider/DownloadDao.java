/*
 * Stores and reads per-resource download records in the "download" table, always going through the
 * content provider at PoemProvider.DOWNLOAD_URI. Rows are found by their resource_name text. The
 * write methods select rows with "resource_name = ?" and affect every row that matches, while the
 * readers copy cursor columns into the plain DownloadInfo holder. Every method catches any
 * exception and logs it through ErrorLogger, tagged with the catch site's file and line. It then
 * falls back to an empty list, a blank DownloadInfo or false, so callers never see an exception
 * from here. createTableSql and addUnzipStatusSql are exposed as public constants.
 */
package com.kk.poem.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.kk.poem.analytics.ErrorLogger;

import java.util.LinkedList;
import java.util.List;

public class DownloadDao {
  /**
   * Table name. The column constants are private, so code outside this class reaches the table
   * only through these methods or the SQL strings below.
   */
  public static final String TABLE_NAME = "download";

  private static final String idColumn = "_id";
  private static final String resourceNameColumn = "resource_name";
  private static final String serviceVersionColumn = "service_version";
  private static final String serviceUserVersionColumn = "service_userversion";
  private static final String supportVersionColumn = "support_version";
  private static final String updateContentColumn = "update_content";
  private static final String downloadUrlColumn = "download_url";
  private static final String resourceSizeColumn = "resource_size";
  private static final String resourceMd5Column = "resource_md5";
  private static final String localDownloadVersionColumn = "local_download_version";
  private static final String localDownloadedSizeColumn = "local_downloaded_size";
  private static final String unzipStatusColumn = "unzip_status";
  
  /**
   * Schema for a fresh table. resource_name has no UNIQUE constraint, so the database does not
   * stop two rows with the same name, and insert does not check for one either. unzip_status has
   * no default here, unlike in the upgrade statement below.
   */
  public static final String createTableSql = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME
      + "\"( " + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, "
      + resourceNameColumn + " TEXT, "
      + serviceVersionColumn + " INTEGER, "
      + serviceUserVersionColumn + " TEXT, "
      + supportVersionColumn + " INTEGER, "
      + updateContentColumn + " TEXT, "
      + downloadUrlColumn + " TEXT, "
      + resourceSizeColumn + " INTEGER, "
      + resourceMd5Column + " TEXT, "
      + localDownloadVersionColumn + " INTEGER, "
      + localDownloadedSizeColumn + " INTEGER, "
      + unzipStatusColumn + " INTEGER" + ")";
  
  /**
   * Adds unzip_status to a table created without it. Because of DEFAULT 1, rows already present
   * read back as unzipped in findAll and findByName, since any value above zero maps to true.
   */
  public static final String addUnzipStatusSql =
    "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
    + unzipStatusColumn + " INTEGER DEFAULT 1";
  
  /**
   * Returns every row as a DownloadInfo in cursor order, with no sort order requested. An empty
   * table or a null cursor gives an empty list. If reading fails partway, the rows already added
   * are kept and returned.
   */
  public static List<DownloadInfo> findAll(Context context) {
    List<DownloadInfo> downloadList = new LinkedList<DownloadInfo>();
    // The projection leaves out _id, so a DownloadInfo carries no row id and a record can later be
    // addressed only by its name.
    String[] columns = new String[] { resourceNameColumn, serviceVersionColumn,
        serviceUserVersionColumn,supportVersionColumn, updateContentColumn,
        downloadUrlColumn,resourceSizeColumn, resourceMd5Column,
        localDownloadVersionColumn, localDownloadedSizeColumn, unzipStatusColumn };
    final Uri DOWNLOAD_URI = PoemProvider.DOWNLOAD_URI;
    Cursor c = null;
    try {
      c = context.getContentResolver().query(DOWNLOAD_URI, columns,
          null, null, null);
      // This guard lets the do-while below assume at least one row; otherwise the first pass would
      // read from an empty cursor.
      if (c != null && c.getCount() > 0) {
        int resourceNameIndex = 0;
        int serviceVersionIndex = 0;
        int serviceUserVersionIndex = 0;
        int supportVersionIndex = 0;
        int updateContentIndex = 0;
        int downloadUrlIndex = 0;
        int resourceSizeIndex = 0;
        int resourceMd5Index = 0;
        int localDownloadVersionIndex = 0;
        int localDownloadedSizeIndex = 0;
        int unzipStatusIndex = 0;
        // Indexes are looked up once per query and reused for every row; the zero starting values
        // above are always overwritten here.
        resourceNameIndex = c.getColumnIndex(resourceNameColumn);
        serviceVersionIndex = c.getColumnIndex(serviceVersionColumn);
        serviceUserVersionIndex = c.getColumnIndex(serviceUserVersionColumn);
        supportVersionIndex = c.getColumnIndex(supportVersionColumn);
        updateContentIndex = c.getColumnIndex(updateContentColumn);
        downloadUrlIndex = c.getColumnIndex(downloadUrlColumn);
        resourceSizeIndex = c.getColumnIndex(resourceSizeColumn);
        resourceMd5Index = c.getColumnIndex(resourceMd5Column);
        localDownloadVersionIndex = c.getColumnIndex(localDownloadVersionColumn);
        localDownloadedSizeIndex = c.getColumnIndex(localDownloadedSizeColumn);
        unzipStatusIndex = c.getColumnIndex(unzipStatusColumn);
        c.moveToFirst();
        do {
          DownloadInfo info = new DownloadInfo();
          info.resourceName = c.getString(resourceNameIndex);
          info.serviceVersion = c.getInt(serviceVersionIndex);
          info.serviceUserVersion = c.getString(serviceUserVersionIndex);
          info.supportVersion = c.getInt(supportVersionIndex);
          info.updateContent = c.getString(updateContentIndex);
          info.downloadUrl = c.getString(downloadUrlIndex);
          info.resourceSize = c.getInt(resourceSizeIndex);
          info.resourceMd5 = c.getString(resourceMd5Index);
          info.localDownloadVersion = c.getInt(localDownloadVersionIndex);
          info.localDownloadedSize = c.getInt(localDownloadedSizeIndex);
          // unzip_status is read as an int, and any value above zero counts as unzipped.
          if (c.getInt(unzipStatusIndex)> 0)
            info.unzipped = true;
          else
            info.unzipped = false;
          downloadList.add(info);
        } while (c.moveToNext());
      }
    } catch (Exception e) {
      // The first stack frame of a Throwable created here is this catch block. The log tag
      // therefore names the catch site, not the place the exception was thrown; the exception's
      // own text goes in the message.
      StackTraceElement stackElement = new Throwable().getStackTrace()[0];
      ErrorLogger.log(stackElement.getFileName()
          + ":" + stackElement.getLineNumber(), e.toString());
    } finally {
      // The cursor is closed on both the normal path and the failure path.
      if (c != null) {
        c.close();
      }
    }
    return downloadList;
  }
  
  /**
   * Looks up one resource by exact name. The result is never null: with no matching row, or on any
   * error, the caller gets a DownloadInfo with null strings, zero ints and unzipped false, so a
   * null resourceName signals a miss. If several rows share the name, only the first row the
   * cursor returns is read.
   */
  public static DownloadInfo findByName(Context context, String name) {
    DownloadInfo info = new DownloadInfo();
    String[] columns = new String[] { resourceNameColumn, serviceVersionColumn,
        serviceUserVersionColumn,supportVersionColumn, updateContentColumn,
        downloadUrlColumn,resourceSizeColumn, resourceMd5Column,
        localDownloadVersionColumn, localDownloadedSizeColumn, unzipStatusColumn };
    final Uri DOWNLOAD_URI = PoemProvider.DOWNLOAD_URI;
    Cursor c = null;
    try {
      String selection = resourceNameColumn + " = ?";
      c = context.getContentResolver().query(DOWNLOAD_URI, columns,
          selection, new String[] { String.valueOf(name) }, null);
      if (c != null && c.getCount() > 0) {
        int resourceNameIndex = 0;
        int serviceVersionIndex = 0;
        int serviceUserVersionIndex = 0;
        int supportVersionIndex = 0;
        int updateContentIndex = 0;
        int downloadUrlIndex = 0;
        int resourceSizeIndex = 0;
        int resourceMd5Index = 0;
        int localDownloadVersionIndex = 0;
        int localDownloadedSizeIndex = 0;
        int unzipStatusIndex = 0;
        resourceNameIndex = c.getColumnIndex(resourceNameColumn);
        serviceVersionIndex = c.getColumnIndex(serviceVersionColumn);
        serviceUserVersionIndex = c.getColumnIndex(serviceUserVersionColumn);
        supportVersionIndex = c.getColumnIndex(supportVersionColumn);
        updateContentIndex = c.getColumnIndex(updateContentColumn);
        downloadUrlIndex = c.getColumnIndex(downloadUrlColumn);
        resourceSizeIndex = c.getColumnIndex(resourceSizeColumn);
        resourceMd5Index = c.getColumnIndex(resourceMd5Column);
        localDownloadVersionIndex = c.getColumnIndex(localDownloadVersionColumn);
        localDownloadedSizeIndex = c.getColumnIndex(localDownloadedSizeColumn);
        unzipStatusIndex = c.getColumnIndex(unzipStatusColumn);
        c.moveToFirst();
        info.resourceName = c.getString(resourceNameIndex);
        info.serviceVersion = c.getInt(serviceVersionIndex);
        info.serviceUserVersion = c.getString(serviceUserVersionIndex);
        info.supportVersion = c.getInt(supportVersionIndex);
        info.updateContent = c.getString(updateContentIndex);
        info.downloadUrl = c.getString(downloadUrlIndex);
        info.resourceSize = c.getInt(resourceSizeIndex);
        info.resourceMd5 = c.getString(resourceMd5Index);
        info.localDownloadVersion = c.getInt(localDownloadVersionIndex);
        info.localDownloadedSize = c.getInt(localDownloadedSizeIndex);
        if (c.getInt(unzipStatusIndex)> 0)
          info.unzipped = true;
        else
          info.unzipped = false;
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
    return info;
  }
  
  /**
   * Always adds a new row, even when one with the same resource name exists. Returns true when the
   * provider hands back a row URI, and false for a null URI or any exception. A null info throws
   * inside the try and so also yields false.
   */
  public static boolean insert(Context context, DownloadInfo info) {
    boolean ret = false;
    try {
      ContentResolver resolver = context
          .getContentResolver();
      ContentValues values = new ContentValues();
      values.put(resourceNameColumn, info.resourceName);
      values.put(serviceVersionColumn, info.serviceVersion);
      values.put(serviceUserVersionColumn, info.serviceUserVersion);
      values.put(supportVersionColumn, info.supportVersion);
      values.put(updateContentColumn, info.updateContent);
      values.put(downloadUrlColumn, info.downloadUrl);
      values.put(resourceSizeColumn, info.resourceSize);
      values.put(resourceMd5Column, info.resourceMd5);
      values.put(localDownloadVersionColumn, info.localDownloadVersion);
      values.put(localDownloadedSizeColumn, info.localDownloadedSize);
      // The flag is stored as a Boolean value; the finders read it back through getInt, where
      // anything above zero means unzipped.
      values.put(unzipStatusColumn, info.unzipped);
      Uri result = resolver.insert(PoemProvider.DOWNLOAD_URI, values);
      if (result != null) {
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
   * Changes only local_downloaded_size on every row with this name and leaves the rest of the
   * record as it was. true means at least one row changed, so false covers both "no match" and an
   * error.
   */
  public static boolean updateDownloadedSize(Context context, String name, int value) {
    boolean ret = false;
    try {
      ContentResolver resolver = context
          .getContentResolver();
      ContentValues values = new ContentValues();
      values.put(localDownloadedSizeColumn, value);
      String where = resourceNameColumn + "= ?";
      int result = resolver.update(PoemProvider.DOWNLOAD_URI, values,
          where, new String[] { String.valueOf(name) });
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
   * Overwrites every stored field except resource_name on all rows matching name, ignoring
   * info.resourceName. Example: update(ctx, "a", info) with info.resourceName "b" still leaves the
   * row named "a".
   */
  public static boolean update(Context context, String name, DownloadInfo info) {
    boolean ret = false;
    try {
      ContentResolver resolver = context
          .getContentResolver();
      ContentValues values = new ContentValues();
      values.put(serviceVersionColumn, info.serviceVersion);
      values.put(serviceUserVersionColumn, info.serviceUserVersion);
      values.put(supportVersionColumn, info.supportVersion);
      values.put(updateContentColumn, info.updateContent);
      values.put(downloadUrlColumn, info.downloadUrl);
      values.put(resourceSizeColumn, info.resourceSize);
      values.put(resourceMd5Column, info.resourceMd5);
      values.put(localDownloadVersionColumn, info.localDownloadVersion);
      values.put(localDownloadedSizeColumn, info.localDownloadedSize);
      values.put(unzipStatusColumn, info.unzipped);
      String where = resourceNameColumn + " = ?";
      int result = resolver.update(PoemProvider.DOWNLOAD_URI, values,
          where, new String[] { String.valueOf(name) });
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
   * Sets only the unzip flag on rows with this name; true if any row changed.
   */
  public static boolean updateUnzipStatus(Context context, String name, boolean isUnzipped) {
    boolean ret = false;
    try {
      ContentResolver resolver = context
          .getContentResolver();
      ContentValues values = new ContentValues();
      values.put(unzipStatusColumn, isUnzipped);
      String where = resourceNameColumn + "= ?";
      int result = resolver.update(PoemProvider.DOWNLOAD_URI, values,
          where, new String[] { String.valueOf(name) });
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
   * Removes all rows with this name; true if at least one row was deleted.
   */
  public static boolean deleteByName(Context context, String name) {
    boolean ret = false;
    try {
      ContentResolver resolver = context
          .getContentResolver();
      String where = resourceNameColumn + "= ?";
      int result = resolver.delete(PoemProvider.DOWNLOAD_URI,
          where, new String[] { String.valueOf(name) });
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
   * Mutable holder with one field per column except _id. The finders fill it and the writers read
   * it; nothing here validates the values.
   */
  public static class DownloadInfo {
    public String resourceName;
    public int serviceVersion;
    public String serviceUserVersion;
    public int supportVersion;
    public String updateContent;
    public String downloadUrl;
    public int resourceSize;
    public String resourceMd5;
    public int localDownloadVersion;
    public int localDownloadedSize;
    public boolean unzipped;
  }
}
