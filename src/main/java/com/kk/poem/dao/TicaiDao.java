/*
 * Loads the whole ticai table as a list of rows ordered by the sort column, ascending. The
 * caller's flag mask picks the columns through columnsFor, queryTicai walks the cursor from the
 * first row to the last, and readRow copies each requested column into a new TicaiRow. Fields
 * whose columns were not requested keep their defaults of 0 or null.
 */
package com.kk.poem.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.analytics.ErrorLogger;

import java.util.LinkedList;
import java.util.List;

public class TicaiDao {
    /**
     * One row; sort is read as a double, not an int.
     */
    public static class TicaiRow {
        public int id;
        public String text;
        public double sort;
    }

    public static final long SORT_FLAG = 1 << 2;

    public static final String SORT_COLUMN = "sort";

    public static final long TEXT_FLAG = 1 << 1;

    public static final String TEXT_COLUMN = "text";

    public static final long ID_FLAG = (1 << 0);

    public static final String ID_COLUMN = "_id";

    /**
     * Covers all three flag bits and more, so every column is selected.
     */
    public static final long ALL_FLAGS = 0xffff;

    private static final String TABLE_NAME = "ticai";

    private static TicaiRow readRow(List<String> columnsList, Cursor cursor) {
        TicaiRow result = new TicaiRow();

        if (columnsList.contains(ID_COLUMN)) {
            result.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        }

        if (columnsList.contains(TEXT_COLUMN)) {
            result.text = cursor.getString(cursor.getColumnIndex(TEXT_COLUMN));
        }

        if (columnsList.contains(SORT_COLUMN)) {
            result.sort = cursor.getDouble(cursor.getColumnIndex(SORT_COLUMN));
        }
        return result;
    }

    private static List<String> columnsFor(long flags) {
        List<String> columns = new LinkedList<>();

        if ((flags & ID_FLAG) != 0) {
            columns.add(ID_COLUMN);
        }

        if ((flags & TEXT_FLAG) != 0) {
            columns.add(TEXT_COLUMN);
        }

        if ((flags & SORT_FLAG) != 0) {
            columns.add(SORT_COLUMN);
        }

        return columns;
    }

    /**
     * Unlike the single-row lookups, _id is not forced in, so with flags of TEXT_FLAG only the
     * text column is read and each id stays 0.
     */
    protected static List<TicaiRow> queryTicai(SQLiteDatabase db, long flags) {
        String table = TABLE_NAME;
        List<String> columnsList = columnsFor(flags);
        String[] columns = columnsList.toArray(new String[0]);
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        // Ordering uses the sort column even when SORT_FLAG is not set, since SQLite can order by
        // a column that is not selected.
        String orderBy = SORT_COLUMN + " ASC";
        List<TicaiRow> result = new LinkedList<>();

        Cursor cursor = null;

        try {
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    // The do-while reads the first row before moveToNext advances; the loop ends
                    // when moveToNext returns false after the last row.
                    do {
                        TicaiRow row = readRow(columnsList, cursor);
                        result.add(row);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // On an exception the list is returned as it stands, so rows read before the failure
            // are kept and later ones are missing; an empty list means no rows or an early
            // failure.
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String t = ste.getFileName() + ":" + ste.getLineNumber();
            ErrorLogger.log(t, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
