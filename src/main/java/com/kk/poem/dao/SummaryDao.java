/*
 * Reads one row of the summary table by _id and turns its poem_id string into an array of ids.
 * Callers pass a bit mask of the *_FLAG constants; columnsFor maps the set bits to column names,
 * querySummary runs the query with those columns, and readRow fills only the fields whose columns
 * were requested. A missing row or any exception yields an empty SummaryRow rather than null.
 */
package com.kk.poem.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.kk.poem.analytics.ErrorLogger;

import java.util.LinkedList;
import java.util.List;

public class SummaryDao {
    /**
     * One result; id stays 0 and poemIds stays null for any column that was not requested or not
     * found.
     */
    public static class SummaryRow {
        public int id;
        public String[] poemIds;
    }

    public static final long ID_FLAG = 1 << 0;

    public static final String ID_COLUMN = "_id";

    public static final long POEM_ID_FLAG = 1 << 1;

    public static final String POEM_ID_COLUMN = "poem_id";

    /**
     * Sets all of the low 16 bits, so it selects both columns defined here.
     */
    public static final long ALL_FLAGS = 0xffff;

    private static final String TABLE_NAME = "summary";

    protected static SummaryRow querySummary(SQLiteDatabase db, int id, long flags) {
        // The _id bit is always added, so flags of 2 (POEM_ID_FLAG) become 3 and select both
        // columns.
        long usedFlags = flags | ID_FLAG;
        String table = TABLE_NAME;
        List<String> columnsList = columnsFor(usedFlags);
        String[] columns = columnsList.toArray(new String[0]);
        String selection = ID_COLUMN + "=" + id;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        SummaryRow result = new SummaryRow();

        Cursor cursor = null;

        try {
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    result = readRow(columnsList, cursor);
                }
            }
        } catch (Exception e) {
            // The top frame of this new Throwable is this method, so the tag names this file and
            // the line inside this catch block.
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

    private static SummaryRow readRow(List<String> columnsList, Cursor cursor) {
        SummaryRow result = new SummaryRow();
        if (columnsList.contains(ID_COLUMN)) {
            result.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        }
        if (columnsList.contains(POEM_ID_COLUMN)) {
            String array = cursor.getString(cursor.getColumnIndex(POEM_ID_COLUMN));
            // A null or empty string leaves poemIds null. Example: "#12#34#" becomes "12#34" and
            // then ["12", "34"]; split drops trailing empty strings but keeps a leading one.
            if (!TextUtils.isEmpty(array)) {
                // drop the first and last character, then split the ids on '#'
                array = array.substring(1, array.length() - 1);
                String[] split = array.split("#");
                result.poemIds = split;
            }
        }
        return result;
    }

    /**
     * Columns are added in flag-bit order, _id before poem_id; readRow finds them by name, so the
     * order does not matter there.
     */
    private static List<String> columnsFor(long flags) {
        List<String> columns = new LinkedList<>();
        if ((flags & ID_FLAG) != 0) {
            columns.add(ID_COLUMN);
        }
        if ((flags & POEM_ID_FLAG) != 0) {
            columns.add(POEM_ID_COLUMN);
        }
        return columns;
    }
}
