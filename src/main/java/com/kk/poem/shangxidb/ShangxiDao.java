/*
 * Fetches one row of the shangxi table by _id and turns its blob column into text. queryEntry
 * builds the column list from the flag mask with _id always included, runs the query and hands the
 * first row to readRow, which reads the id and passes the blob through CipherUtil.aesDecode. When
 * no row matches or the query throws, the returned row is empty.
 */
package com.kk.poem.shangxidb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.kkads.util.CipherUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Looks up a single shangxi entry by _id; the text is stored as a blob and decoded by
 * CipherUtil.aesDecode.
 */
public class ShangxiDao {
    /**
     * text is null when its column was not requested, and the empty string when it was requested
     * but nothing could be decoded.
     */
    public static class ShangxiRow {
        public int id;
        public String text;
    }

    public static final long TEXT_FLAG = 1 << 1;

    public static final String TEXT_COLUMN = "shangxi";

    public static final long ID_FLAG = 1 << 0;

    public static final String ID_COLUMN = "_id";

    public static final long ALL_FLAGS = 0xffff;

    private static final String TABLE_NAME = "shangxi";

    /**
     * position is used directly as the _id value in the selection, so it is a row id, not a cursor
     * offset.
     */
    protected static ShangxiRow queryEntry(SQLiteDatabase db, int position,
			long flags) {
        long usedFlags = flags | ID_FLAG;
        String table = TABLE_NAME;
        List<String> columnsList = columnsFor(usedFlags);
        String[] columns = columnsList.toArray(new String[0]);
        String selection = ID_COLUMN + "=" + position;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        ShangxiRow result = new ShangxiRow();

        Cursor cursor = null;

        try {
            cursor = db.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy);

            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    result = readRow(columnsList, cursor);
                }
            }
        } catch (Exception e) {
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

    private static ShangxiRow readRow(List<String> columnsList, Cursor cursor) {
        ShangxiRow result = new ShangxiRow();
        if (columnsList.contains(ID_COLUMN)) {
            result.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        }
        if (columnsList.contains(TEXT_COLUMN)) {
            byte[] text = cursor
					.getBlob(cursor.getColumnIndex(TEXT_COLUMN));
            int len = 0;
            if (text != null) {
                // only whole 16-byte blocks are decoded
                len = (text.length / 16) * 16;
                // Example: a 37-byte blob gives len 32, so its last 5 bytes are ignored; a 10-byte
                // blob gives len 0 and is not decoded.
                if (len >= 16) {
                    result.text = CipherUtil.aesDecode(text, len);
                }
            }

            // Covers a null blob, a blob under 16 bytes and a null result from aesDecode, so a
            // requested text is never returned as null.
            if (result.text == null) {
                result.text = "";
            }
        }
        return result;
    }

    /**
     * Bit 0 selects _id and bit 1 selects the shangxi column; any other bits add nothing.
     */
    private static List<String> columnsFor(long flags) {
        List<String> columns = new LinkedList<String>();
        if ((flags & ID_FLAG) != 0) {
            columns.add(ID_COLUMN);
        }
        if ((flags & TEXT_FLAG) != 0) {
            columns.add(TEXT_COLUMN);
        }
        return columns;
    }
}
