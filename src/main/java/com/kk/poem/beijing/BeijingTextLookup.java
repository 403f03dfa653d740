/*
 * Returns StyleQuery.queryCssById's result for the given database and record id.
 */
package com.kk.poem.beijing;

import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.data.StyleQuery;

public class BeijingTextLookup {

	static String readPoemText(SQLiteDatabase db, int id) {
		return StyleQuery.queryCssById(db, id);
	}

}
