/*
 * Forwards a text lookup by id on the given database to StyleQuery.queryCssById.
 */
package com.kk.poem.a.zhujie;

import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.data.StyleQuery;

public class ZhujieTextReader {
    static String readText(SQLiteDatabase db, int textId) {
        return StyleQuery.queryCssById(db, textId);
    }
}
