/*
 * Reads and writes read-history rows through a ContentResolver at a caller-given URI, keeping one
 * row per poem and holding the table near maxRows. insert removes any earlier row for the same
 * poem, then drops the single oldest row if the count has reached the cap, then inserts a row
 * stamped with the current time. Every public method catches and logs exceptions, returning an
 * empty list, false or 0 instead of throwing.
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

public class ReadHistoryStore {
    /**
     * trimOldRecords deletes one row when the count is at or above this value, so 1000 rows become
     * 999 and the insert restores 1000; a table already above the cap loses only one row per
     * insert and keeps its size.
     */
    private static final int maxRows = 1000;

    public static final String idColumn = "_id";
    public static final String poemIdColumn = "poem_id";
    public static final String timeColumn = "time";

    /**
     * insert reads only poemId from an entry; time is replaced by the current time and id by the
     * new row's key.
     */
    public static class ReadHistoryEntry {
        public int id;
        public int poemId;
        public long time;
    }

    /**
     * Rows come back newest first; the list is empty when nothing matched or the query failed, and
     * keeps the rows already read if an exception interrupts the loop.
     */
    public static List<ReadHistoryStore.ReadHistoryEntry> queryAll(Context context, Uri baseUri) {
        List<ReadHistoryEntry> entries = new LinkedList<ReadHistoryEntry>();
        String[] projection = {
                idColumn,
                poemIdColumn,
                timeColumn,
        };
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String selection = null;
            String sortOrder = timeColumn + " DESC";
            cursor = cr.query(baseUri, projection, selection, null, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                // The count check above guarantees a first row, so the do-while never reads from
                // an empty cursor.
                cursor.moveToFirst();
                int columnId = cursor.getColumnIndex(idColumn);
                int columnPoemId = cursor.getColumnIndex(poemIdColumn);
                int columnTime = cursor.getColumnIndex(timeColumn);

                do {
                    ReadHistoryEntry entry = new ReadHistoryEntry();
                    entry.id = cursor.getInt(columnId);
                    entry.poemId = cursor.getInt(columnPoemId);
                    entry.time = cursor.getLong(columnTime);
                    entries.add(entry);

                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    private static void removeExistingRecord(ContentResolver cr, int poemId, Uri baseUri) {
        Cursor cursor = null;
        try {
            // The id is quoted, yet still matches the INTEGER poem_id column because SQLite
            // applies the column's numeric affinity to the literal.
            String selection = poemIdColumn + "= '" + poemId + "'";
            // The cursor only tells whether a matching row exists; the delete runs just when one
            // does.
            cursor = cr.query(baseUri, null, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cr.delete(baseUri, selection, null);
            }

        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void trimOldRecords(ContentResolver cr, Uri baseUri) {
        Cursor cursor = null;
        try {
            // Ascending time puts the oldest row first, and deleting it by _id removes that single
            // row only.
            String sortOrder = timeColumn + " ASC";
            cursor = cr.query(baseUri, new String[]{idColumn}, null, null, sortOrder);
            if (cursor != null && cursor.getCount() >= maxRows) {
                cursor.moveToFirst();
                int columnId = cursor.getColumnIndex(idColumn);

                int id = cursor.getInt(columnId);
                cr.delete(baseUri, idColumn + "=" + id, null);
            }

        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True only when at least one row was deleted; false when none matched or the delete threw.
     */
    public static boolean deleteByPoemId(Context context, Uri uri, int poemId) {
        boolean isSuccess = false;
        try {
            String whereClause = poemIdColumn + " = " + poemId;
            ContentResolver cr = context.getContentResolver();


            if (cr.delete(uri, whereClause, null) > 0) {
                isSuccess = true;
            }
        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        }

        return isSuccess;
    }

    /**
     * The removal must precede the trim: with 1000 rows that include poem 5, re-reading poem 5
     * drops its old row to leave 999, the trim is skipped and the insert restores 1000, so no
     * unrelated oldest row is lost.
     */
    public static boolean insert(Context context, Uri uri, ReadHistoryEntry entry) {
        boolean isSuccess = false;
        try {
            ContentResolver cr = context.getContentResolver();

            // delete record for the same poem if it exists.
            removeExistingRecord(cr, entry.poemId, uri);

            // if record number is over max value, delete first saved record.
            trimOldRecords(cr, uri);

            // add new record.
            ContentValues values = new ContentValues();
            values.put(poemIdColumn, entry.poemId);
            values.put(timeColumn, System.currentTimeMillis());

            // Success means the provider returned a row URI; a null result leaves isSuccess false.
            if (cr.insert(uri, values) != null) {
                isSuccess = true;
            }
        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        }

        return isSuccess;
    }

    public static boolean deleteByPoemIds(Context context, Uri uri, String ids) {
        boolean isSuccess = false;
        try {
            // ids is appended verbatim, so "(1,2,3)" yields poem_id in (1,2,3).
            String whereClause = poemIdColumn + " in " + ids;
            ContentResolver cr = context.getContentResolver();


            if (cr.delete(uri, whereClause, null) > 0) {
                isSuccess = true;
            }
        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        }

        return isSuccess;
    }

    /**
     * Fetches every row with all columns only to read the cursor's count; 0 when the cursor is
     * null or the query threw.
     */
    public static int count(Context context, Uri uri) {
        int result = 0;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null) {
                result = cursor.getCount();
            }
        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
