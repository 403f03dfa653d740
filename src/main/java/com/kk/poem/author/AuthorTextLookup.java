/*
 * Package-private helper returning StyleQuery.queryCssById's result for a database and id.
 */
package com.kk.poem.author;

import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.data.StyleQuery;

public class AuthorTextLookup {

	static String readPoemText(SQLiteDatabase db, int id) {
		return StyleQuery.queryCssById(db, id);
	}

}
