/*
 * Forwards a text lookup by id on the given database to StyleQuery.queryCssById.
 */
package com.kk.poem.a.yiwen;

import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.data.StyleQuery;

public class YiwenTextReader {
    
    static String readText(SQLiteDatabase db, int textId) {
        return StyleQuery.queryCssById(db, textId);
    }
}
