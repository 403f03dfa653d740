/*
 * Forwards the open yingwen connection and an id to StyleQuery.queryCssById and returns its
 * string.
 */
package com.kk.poem.yingwendb;

import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.data.StyleQuery;

public class YingwenHelper {
    static String queryText(SQLiteDatabase db, int yingwen) {
        return StyleQuery.queryCssById(db, yingwen);
    }
}
