/*
 * Reads the CSS text for one style id from the style table of a database the caller supplies. The
 * class exposes only this static helper.
 */
package com.kk.poem.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.analytics.ErrorLogger;

/**
 * The Class StyleQuery.
 *
 */
public abstract class StyleQuery {

    private static final String TABLE_NAME = "style";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_CSS = "css";

    public static String queryCssById(SQLiteDatabase db, int textSizeId) {
        String css = "";

        Cursor cursor = null;

        String[] columns = {
                COLUMN_CSS,
        };

        // The id is an int, so concatenating it into the WHERE clause yields only digits; for
        // example, id 2 gives _id=2.
        String where = null;

        where = COLUMN_ID + "=" + textSizeId;

        try {
            cursor = db.query(TABLE_NAME, columns,
                                where, null,
                                null, null, null);

            // Only the first matching row is read. With no match, or on any exception, the method
            // returns the empty string it started with, and the cursor is still closed in finally.
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(COLUMN_CSS);
                css = cursor.getString(index);
            }
        } catch(Exception e) {
            StackTraceElement e0 = new Throwable().getStackTrace()[0];
            ErrorLogger.log(e0.getFileName() + ":" + e0.getLineNumber(), e.toString());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return css;
    }

}
