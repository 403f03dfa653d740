/*
 * Loads every row of the jieduan table into FavoriteItem objects, ordered by sort ascending. A
 * FLAG_ mask picks the columns: getColumns turns it into the projection, and toItem reads back
 * only those, leaving unselected fields at 0 or null.
 */
package com.kk.poem.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.analytics.ErrorLogger;

import java.util.LinkedList;
import java.util.List;

public class FavoriteRepository {
	private static final String TABLE_NAME = "jieduan";
	public static final long FLAG_ID = 1 << 0;
	public static final long FLAG_TEXT = 1 << 1;
	public static final long FLAG_SORT = 1 << 2;
	/**
	 * Any mask that contains FLAG_ALL has all three defined bits set, so every column is fetched.
	 */
	public static final long FLAG_ALL = 0xffff;
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_SORT = "sort";

	public static class FavoriteItem {
		public int id;
		public String text;
		public double sort;
	}
	
	private static FavoriteItem toItem(List<String> columns, Cursor cursor) {
		FavoriteItem result;
		
		result = new FavoriteItem();
		if (columns.contains(COLUMN_ID)) {
			result.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		}
		if (columns.contains(COLUMN_TEXT)) {
			result.text = cursor.getString(cursor.getColumnIndex(COLUMN_TEXT));
		}
		if (columns.contains(COLUMN_SORT)) {
			result.sort = cursor.getDouble(cursor.getColumnIndex(COLUMN_SORT));
		}
		return result;
	}
	
	private static List<String> getColumns(long flags) {
		List<String> columns;
		
		columns = new LinkedList<String>();
		if ((flags & FLAG_ID) != 0)
			columns.add(COLUMN_ID);
		if ((flags & FLAG_TEXT) != 0)
			columns.add(COLUMN_TEXT);
		if ((flags & FLAG_SORT) != 0)
			columns.add(COLUMN_SORT);
		return columns;
	}
	
	protected static List<FavoriteItem> queryAll(SQLiteDatabase database, long flags) {
		Cursor cursor;
		List<FavoriteItem> results;
		List<String> columns;
		
		columns = getColumns(flags);
		results = new LinkedList<FavoriteItem>();
		cursor = null;
		try {
			cursor = database.query(TABLE_NAME, (String[])columns.toArray(new String[0]), null, null, null, null, "sort ASC");
			if (cursor != null) {
				// Checked before moveToFirst because the do-while would otherwise read a row from
				// an empty cursor.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						results.add(toItem(columns, cursor));
					} while(cursor.moveToNext());
				}
			}
		} catch(Exception e) {
			StackTraceElement elt = new Throwable().getStackTrace()[0];
			// The failure is logged and swallowed, so the caller gets whatever rows were added
			// before the exception, possibly none.
			ErrorLogger.log(elt.getFileName() + ":" + elt.getLineNumber(), e.toString());
		} finally {
			// Runs on every path, including after an exception, so the cursor is always released.
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return results;
	}

}
