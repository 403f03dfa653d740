/*
 * Fetches rows of the mingju table whose type equals a given value into SearchItem objects,
 * optionally capped by a LIMIT string. A FLAG_ mask chooses the columns: getColumns builds the
 * projection, and toItem reads only those. Errors are logged, and the caller gets the rows
 * collected so far.
 */
package com.kk.poem.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.analytics.ErrorLogger;

import java.util.LinkedList;
import java.util.List;

public class SearchRepository {
	private static final String TABLE_NAME = "mingju";
	private static final String MINGJU_TABLE_NAME = "MingJuTable";
	
	public static final long FLAG_ID = 1 << 0;
	public static final long FLAG_TYPE = 1 << 1;
	public static final long FLAG_TITLE = 1 << 2;
	public static final long FLAG_CONTENT = 1 << 3;
	/**
	 * There is no FLAG_ALL here, so requesting every column takes all five bits, which is 31.
	 */
	public static final long FLAG_POEM_ID = 1 << 4;
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_POEM_ID = "poem_id";

	public static class SearchItem {
		public int id;
		public String type;
		public String title;
		public String content;
		public int poemId;
	}
	
	private static SearchItem toItem(List<String> columns, Cursor cursor) {
		SearchItem result;
		
		result = new SearchItem();
		if (columns.contains(COLUMN_ID)) {
			result.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		}
		if (columns.contains(COLUMN_TYPE)) {
			result.type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
		}
		if (columns.contains(COLUMN_TITLE)) {
			result.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
		}
		if (columns.contains(COLUMN_CONTENT)) {
			result.content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
		}
		if (columns.contains(COLUMN_POEM_ID)) {
			result.poemId = cursor.getInt(cursor.getColumnIndex(COLUMN_POEM_ID));
		}
		return result;
	}
	
	/**
	 * For example, FLAG_TITLE | FLAG_CONTENT, which is 12, gives [title, content], leaving id and
	 * poemId at 0 and type null in each item.
	 */
	private static List<String> getColumns(long flags) {
		List<String> columns;
		
		columns = new LinkedList<String>();
		if ((flags & FLAG_ID) != 0)
			columns.add(COLUMN_ID);
		if ((flags & FLAG_TYPE) != 0)
			columns.add(COLUMN_TYPE);
		if ((flags & FLAG_TITLE) != 0)
			columns.add(COLUMN_TITLE);
		if ((flags & FLAG_CONTENT) != 0)
			columns.add(COLUMN_CONTENT);
		if ((flags & FLAG_POEM_ID) != 0)
			columns.add(COLUMN_POEM_ID);
		return columns;
	}
	
	protected static List<SearchItem> queryByType(SQLiteDatabase database, String type, String limit, long flags) {
		Cursor cursor;
		List<SearchItem> results;
		List<String> columns;
		
		columns = getColumns(flags);
		results = new LinkedList<SearchItem>();
		cursor = null;
		try {
			// The type is bound as an argument rather than written into the SQL. String.valueOf
			// turns a null type into the text null, which is then matched literally.
			String selection = COLUMN_TYPE + "=?";
			String[] selectionArgs = { String.valueOf(type) };
			// A null limit adds no LIMIT clause. No order is given, so rows come back in whatever
			// order SQLite returns them.
			cursor = database.query(TABLE_NAME, (String[])columns.toArray(new String[0]), selection, selectionArgs, null, null, null, limit);
			if (cursor != null) {
				// Checked before moveToFirst so the do-while never reads a row from an empty
				// cursor.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						results.add(toItem(columns, cursor));
					} while(cursor.moveToNext());
				}
			}
		} catch(Exception e) {
			// Frame 0 is this method, so the log names this file and line.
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
