/*
 * Reads single rows of the beijing table by numeric id and turns the blob column into text through
 * CipherUtil.aesDecode. The flag bits choose which columns are queried, and readRecord fills only
 * those fields.
 */
package com.kk.poem.beijing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.kkads.util.CipherUtil;

import java.util.LinkedList;
import java.util.List;

public class BeijingQuery {
	
	public static class BeijingRecord{
		public int id;
		public String text;
	}

	public static final long FLAG_ID = 1;
	public static final long FLAG_TEXT = 2;

	public static final long FLAG_ALL = 65535L;

	public static final String COL_ID = "_id";
	public static final String COL_TEXT = "beijing";

	private static final String TABLE_NAME = "beijing";

	/**
	 * Finds a record by id; the id column is always read
	 */
	protected static BeijingRecord findById(SQLiteDatabase db, int id, long flags) {
		String query = null;
		String orderby = null;
		// FLAG_ID is always added, so even flags 0 selects the _id column.
		List<String> columns = columnsFor(FLAG_ID|flags);
		// The id is written into the selection as a number, not bound as an argument.
		query = COL_ID + "=" + id;
		BeijingRecord record= new BeijingRecord();
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, columns.toArray(new String[0]), query,
					null, null, null, orderby);
			// With no matching row, the caller gets a record with id 0 and null text.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				record = readRecord(columns, c);
			}
		} catch (Exception e) {
			StackTraceElement ste = (new Throwable()).getStackTrace()[0];
			ErrorLogger.log(ste.getFileName()+":"+ste.getLineNumber(),e.toString());	
		} finally {
			if (c != null)
				c.close();
		}
		return record;
	}

	private static BeijingRecord readRecord(List<String> columns, Cursor c) {
		BeijingRecord record = new BeijingRecord();
		if (columns.contains(COL_ID)) {
			record.id = c.getInt(c.getColumnIndex(COL_ID));
		}
		if (columns.contains(COL_TEXT)) {
			byte[] b = c.getBlob(c.getColumnIndex(COL_TEXT));
			if(b!=null){
				// only whole 16-byte blocks are decoded
				int size = b.length / 16 * 16;
				// For example, a 40-byte blob gives size 32 and the last 8 bytes are ignored; a
				// blob under 16 bytes is not decoded at all.
				if(size>=16){
					// may be null
					record.text = CipherUtil.aesDecode(b, size);
				}
			}
			// When the text column was requested, text always ends up non-null: a null blob, a
			// short blob or a null decode result all give the empty string.
			if(record.text==null){
				record.text="";
			}
		}
		return record;
	}

	private static List<String> columnsFor(long flags) {
		LinkedList<String> cols = new LinkedList<String>();
			if ((flags & FLAG_ID)!=0)
				cols.add(COL_ID);
			if ((flags & FLAG_TEXT)!=0)
				cols.add(COL_TEXT);

		return cols;
	}

	

}
