/*
 * Fetches a single zhujie row by _id and copies the selected columns into a ZhujieRecord,
 * decrypting the text blob via CipherUtil.aesDecode. columnsFor converts the flag bitmask to
 * column names, queryRecord issues the query and closes the cursor, and readRecord sets only the
 * fields for columns actually selected.
 */
package com.kk.poem.a.zhujie;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.kkads.util.CipherUtil;

import java.util.LinkedList;
import java.util.List;

public class ZhujieRecords {
    public static final long ID_FLAG = 1L;
    public static final long TEXT_FLAG = 1L << 1;
    /**
     * Includes both defined flag bits, so it requests id and text.
     */
    public static final long ALL_FLAGS = 0xFFFFL;

    public static class ZhujieRecord {

        public int id;
        public String text;
    }
    
    protected static ZhujieRecord queryRecord(SQLiteDatabase db, int id, long requestedFields) {
        // Guarantees the id column is part of every query.
        requestedFields |= ID_FLAG; 
        List<String> columns = columnsFor(requestedFields);
        // The id is concatenated into the where clause; for example, 7 gives "_id=7".
        String query = ID_COLUMN + "=" + id;
        // A miss or a caught exception returns this blank record with id 0 and text null.
        ZhujieRecord record = new ZhujieRecord();
        Cursor cursor = null;
        try {
            String[] sColumnArray = new String[]{};
            sColumnArray = columns.toArray(sColumnArray);
            cursor = db.query(TABLE_NAME, sColumnArray, query, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                record = readRecord(columns, cursor);
            }
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }
    
    private static ZhujieRecord readRecord(List<String> columns, Cursor cursor) {
        ZhujieRecord word = new ZhujieRecord();
        if (columns.contains(ID_COLUMN))
            word.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        if (columns.contains(TEXT_COLUMN)) {
            byte[] bytes = cursor.getBlob(cursor.getColumnIndex(TEXT_COLUMN));
            if (bytes != null) {
                // only whole 16-byte blocks are decoded
                int size = 16 * (bytes.length / 16);
                if (size >= 16)
                    word.text = CipherUtil.aesDecode(bytes, size);
            }
            if(word.text == null)
                word.text = "";
        }
        return word;
    }
    
    private static List<String> columnsFor(long requestedFields) {
        List<String> columns = new LinkedList<String>();
        if ((requestedFields & ID_FLAG) != 0)
            columns.add(ID_COLUMN);
        if ((requestedFields & TEXT_FLAG) != 0)
            columns.add(TEXT_COLUMN);
        return columns;
    }

    public static final String TABLE_NAME = "zhujie";
    public static final String ID_COLUMN = BaseColumns._ID;
    /**
     * The text column shares the table's name, "zhujie".
     */
    private static final String TEXT_COLUMN = TABLE_NAME;
}
