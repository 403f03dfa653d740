/*
 * Passes the open shangxi connection and an id to StyleQuery.queryCssById and returns its string.
 */
package com.kk.poem.shangxidb;

import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.data.StyleQuery;

public class ShangxiHelper {
    static String queryText(SQLiteDatabase db, int shangxi) {
        return StyleQuery.queryCssById(db, shangxi);
    }
}
