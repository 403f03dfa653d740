/*
 * Reads one row of the zi table by _id into a ZiRecord, fetching only the columns named by a
 * bitmask of flags. columnsFor maps flags to columns in the order id, character, pinyin,
 * annotation. queryRecord runs the query, and readRecord fills just those fields, trimming the
 * pinyin and decrypting the annotation blob with CipherUtil.aesDecode.
 */
package com.kk.poem.a.zidian;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.kkads.util.CipherUtil;

import java.util.LinkedList;
import java.util.List;

public class ZiRecords {
    public static final long ID_FLAG = 1L;
    public static final long TEXT_FLAG = 1L << 1;
    public static final long PINYIN_FLAG = 1L << 2;
    public static final long ANNOTATION_FLAG = 1L << 3;
    /**
     * -1 sets every bit, so all four columns are selected.
     */
    public static final long ALL_FLAGS = -1L;

    public static class ZiRecord {

        public int id;
        public String character;
        public String annotation;
        public String pinyin;
    }
    
    /**
     * Returns a fresh record with id 0 and null fields when no row matches or the query throws.
     * Requested fields that are read are never left null.
     */
    public static ZiRecord queryRecord(SQLiteDatabase db, int id, long requestedFields) {
        // Forces the id column into every query.
        requestedFields |= ID_FLAG;
        List<String> columns = columnsFor(requestedFields);
        String query = ID_COLUMN + "=" + id;
        ZiRecord record = new ZiRecord();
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
    
    private static ZiRecord readRecord(List<String> columns, Cursor cursor) {
        ZiRecord word = new ZiRecord();
        if (columns.contains(ID_COLUMN))
            word.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        if (columns.contains(TEXT_COLUMN)) {
            word.character = cursor.getString(cursor.getColumnIndex(TEXT_COLUMN));
            if(word.character == null) word.character = "";
        }
        if (columns.contains(PINYIN_COLUMN)) {
            word.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN_COLUMN));
            // strip the first and last character of the stored value
            if(!TextUtils.isEmpty(word.pinyin) && word.pinyin.length() > 2) {
                // For example, a 5-character value "xabcx" becomes "abc"; a null, empty or 1–2
                // character value becomes "".
                word.pinyin = word.pinyin.substring(1, word.pinyin.length() - 1);
            } else {
                word.pinyin = "";
            }
        }
        if (columns.contains(ANNOTATION_COLUMN)) {
            byte[] bytes = cursor.getBlob(cursor.getColumnIndex(ANNOTATION_COLUMN));
            if (bytes != null) {
                // only whole 16-byte blocks are decoded
                int size = 16 * (bytes.length / 16);
                // For example, a 40-byte blob decodes its first 32 bytes; under 16 bytes nothing
                // is decoded and annotation becomes "".
                if(size >= 16)
                    word.annotation = CipherUtil.aesDecode(bytes, size);
            }
            if(word.annotation == null) word.annotation = "";
        }
        return word;
    }
    
    /**
     * readRecord looks columns up by name, so the order here only shapes the select list.
     */
    private static List<String> columnsFor(long requestedFields) {
        List<String> columns = new LinkedList<String>();
        if ((requestedFields & ID_FLAG) != 0)
            columns.add(ID_COLUMN);
        if ((requestedFields & TEXT_FLAG) != 0)
            columns.add(TEXT_COLUMN);
        if ((requestedFields & PINYIN_FLAG) != 0)
            columns.add(PINYIN_COLUMN);
        if ((requestedFields & ANNOTATION_FLAG) != 0)
            columns.add(ANNOTATION_COLUMN);
        return columns;
    }

    private static final String TABLE_NAME = "zi";
    private static final String ID_COLUMN = BaseColumns._ID;
    /**
     * The character column is named after the table, "zi".
     */
    private static final String TEXT_COLUMN = TABLE_NAME;
    private static final String PINYIN_COLUMN = "pinyin";
    private static final String ANNOTATION_COLUMN = "zhujie";
}
