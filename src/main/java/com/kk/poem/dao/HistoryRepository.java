/*
 * Loads every row of the keben table into HistoryItem objects, ordered by sort ascending. Which
 * fields are filled depends on a FLAG_ mask: getColumns turns the mask into the projection, and
 * toItem reads back only those columns. Failures are logged, and the caller gets the rows gathered
 * so far.
 */
package com.kk.poem.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.analytics.ErrorLogger;

import java.util.LinkedList;
import java.util.List;

public class HistoryRepository {
	private static final String TABLE_NAME = "keben";
	public static final long FLAG_ID = 1 << 0;
	public static final long FLAG_TEXT = 1 << 1;
	public static final long FLAG_SORT = 1 << 2;
	/**
	 * Adds a fourth bit; FLAG_ALL still includes it, so a full mask also fetches parent.
	 */
	public static final long FLAG_PARENT = 1 << 3;
	public static final long FLAG_ALL = 0xffff;
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_SORT = "sort";
	public static final String COLUMN_PARENT = "parent";
	
	/**
	 * Field names differ from the column names: toItem puts the text column into name and the
	 * parent column into content.
	 */
	public static class HistoryItem {
		public int id;
		public String name;
		public double sort;
		public String content;
	}
	
	private static HistoryItem toItem(List<String> columns, Cursor cursor) {
		HistoryItem result;
		
		result = new HistoryItem();
		if (columns.contains(COLUMN_ID)) {
			result.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		}
		if (columns.contains(COLUMN_TEXT)) {
			result.name = cursor.getString(cursor.getColumnIndex(COLUMN_TEXT));
		}
		if (columns.contains(COLUMN_SORT)) {
			result.sort = cursor.getDouble(cursor.getColumnIndex(COLUMN_SORT));
		}
		if (columns.contains(COLUMN_PARENT)) {
			result.content = cursor.getString(cursor.getColumnIndex(COLUMN_PARENT));
		}
		return result;
	}
	
	/**
	 * For example, FLAG_TEXT | FLAG_PARENT, which is 10, gives [text, parent], so each item
	 * carries name and content while id stays 0 and sort stays 0.0.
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
		if ((flags & FLAG_PARENT) != 0)
			columns.add(COLUMN_PARENT);
		return columns;
	}
	
	protected static List<HistoryItem> queryAll(SQLiteDatabase database, long flags) {
		Cursor cursor;
		List<HistoryItem> results;
		List<String> columns;
		
		columns = getColumns(flags);
		results = new LinkedList<HistoryItem>();
		cursor = null;
		try {
			// No selection is given, so the whole table is read.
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
