/*
 * Reads rows of the fenlei table into CategoryItem objects, ordered by sort ascending. A caller
 * passes a mask of FLAG_ bits. getColumns turns the mask into a column list, which serves both as
 * the query projection and as the guide for toItem. toItem reads only the listed columns, so any
 * field left out keeps its Java default. Both queries close their cursor on every path and log
 * failures instead of throwing.
 */
package com.kk.poem.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.analytics.ErrorLogger;

import java.util.LinkedList;
import java.util.List;

public class CategoryTable {
	private static final String TABLE_NAME = "fenlei";
	
	public static final long FLAG_ID = 1 << 0;
	public static final long FLAG_TEXT = 1 << 1;
	public static final long FLAG_SORT = 1 << 2;
	/**
	 * Holds all three defined bits and more, so any mask that contains it selects every column.
	 */
	public static final long FLAG_ALL = 0xffff;
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_SORT = "sort";
	
	public static class CategoryItem {
		public int id;
		public String text;
		public double sort;
	}
	
	private static CategoryItem toItem(List<String> columns, Cursor cursor) {
		CategoryItem result;
		
		result = new CategoryItem();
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
	
	/**
	 * Builds the projection in a fixed order: FLAG_ID | FLAG_SORT, which is 5, gives [_id, sort],
	 * and a mask with none of the bits gives an empty list.
	 */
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
	
	protected static String getTextById(SQLiteDatabase database, long flags, int id) {
		Cursor cursor;
		List<String> columns;
		CategoryItem item;
		
		columns = getColumns(flags);
		cursor = null;
		try {
			// The id is an int, so concatenating it into the where clause can only insert a
			// number.
			cursor = database.query(TABLE_NAME, (String[])columns.toArray(new String[0]), COLUMN_ID + "=" + id, null, null, null, "sort ASC");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					item = toItem(columns, cursor);
					while(cursor.moveToNext()) {
					
					}
					// If the mask leaves out FLAG_TEXT, the text column was never read, and this
					// returns null rather than the empty string.
					return item.text;
				}
			}
		} catch(Exception e) {
			// Frame 0 of a new Throwable is this method, so the log tag is this file and line.
			StackTraceElement elt = new Throwable().getStackTrace()[0];
			ErrorLogger.log(elt.getFileName() + ":" + elt.getLineNumber(), e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when no row matches or when the query threw.
		return "";
	}
	
	protected static List<CategoryItem> queryAll(SQLiteDatabase database, long flags) {
		Cursor cursor;
		List<CategoryItem> results;
		List<String> columns;
		
		columns = getColumns(flags);
		results = new LinkedList<CategoryItem>();
		cursor = null;
		try {
			cursor = database.query(TABLE_NAME, (String[])columns.toArray(new String[0]), null, null, null, null, "sort ASC");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						results.add(toItem(columns, cursor));
					} while(cursor.moveToNext());
				}
			}
		} catch(Exception e) {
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
