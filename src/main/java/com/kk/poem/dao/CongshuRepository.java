/*
 * Loads the series rows from an open SQLite database, sorted ascending by the sort column. Each
 * row becomes one CongshuEntry. Its name is filled only when flags contain FLAG_TEXT and is null
 * otherwise.
 */
package com.kk.poem.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.analytics.ErrorLogger;

import java.util.LinkedList;
import java.util.List;

/**
 * Reads the "congshu" table (the series), ordered by the sort column ascending.
 */
public class CongshuRepository {
	private static final String TABLE_NAME = "congshu";
	/**
	 * Bit 1, value 2. For example, flags of 3 still count as set, because 3 & 2 is 2.
	 */
	public static final long FLAG_TEXT = 1 << 1;
	
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_SORT = "sort";
	
	public static class CongshuEntry {
		public String name;
	}
	
	/**
	 * Never returns null; errors are logged and the rows read so far are returned.
	 */
	protected static List<CongshuEntry> query(SQLiteDatabase database, long flags) {
		Cursor cursor = null;
		List<CongshuEntry> results = new LinkedList<CongshuEntry>();
		boolean text = (flags & FLAG_TEXT) != 0;
		try {
			cursor = database.query(TABLE_NAME, text ? new String[] { COLUMN_TEXT } : new String[0], null, null, null, null, COLUMN_SORT + " ASC");
			// moveToFirst is called only when there is at least one row, so the do-while never
			// reads from an empty cursor.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					CongshuEntry item = new CongshuEntry();
					if (text)
						item.name = cursor.getString(cursor.getColumnIndex(COLUMN_TEXT));
					results.add(item);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Builds a "File.java:line" location from the first frame of a fresh stack trace and
			// logs it with the exception text.
			StackTraceElement elt = new Throwable().getStackTrace()[0];
			ErrorLogger.log(elt.getFileName() + ":" + elt.getLineNumber(), e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}
}
