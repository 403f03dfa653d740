/*
 * Maps a bitmask of FLAG_ constants to columns of the author table, queries those columns with
 * Android's SQLiteDatabase and copies each row's selected columns into an Author. findByName and
 * queryAll both build the column list with columnsFor and read rows through readAuthor, so a field
 * is set only when its flag was passed; the rest stay null or 0. Both catch any exception, log it
 * with the catching method's file and line, and close the cursor in finally.
 */
package com.kk.poem.author;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.analytics.ErrorLogger;

import java.util.LinkedList;
import java.util.List;

public class AuthorQuery {
	
	/**
	 * Plain holder for one author row; fields whose column was not requested keep their defaults.
	 */
	public static class Author{
		public int id;
		public String name;
		public String pinyin;
		public int role;
		public String title;
		public String brief;
		public String intro;
		public String works;
		public String chronicle;
		public String era;
		public String nationality;
	}

	public static final long FLAG_ID = 1;
	public static final long FLAG_NAME = 2;
	public static final long FLAG_PINYIN = 4;
	public static final long FLAG_ROLE = 8;
	public static final long FLAG_TITLE = 16;
	public static final long FLAG_BRIEF = 32;
	public static final long FLAG_INTRO = 64;
	public static final long FLAG_WORKS = 128;
	public static final long FLAG_CHRONICLE = 256;
	public static final long FLAG_ERA = 512;
	public static final long FLAG_NATIONALITY = 1024;

	/**
	 * Sets the low 16 bits, so it covers all eleven column flags above, the highest being 1024.
	 */
	public static final long FLAG_ALL = 65535L;

	public static final String COL_ID = "_id";
	public static final String COL_NAME = "xingming";
	public static final String COL_PINYIN = "xingpy";
	public static final String COL_ROLE = "renpin";
	public static final String COL_TITLE = "chenghao";
	public static final String COL_BRIEF = "jianjie";
	public static final String COL_INTRO = "jieshao";
	public static final String COL_WORKS = "shengpin";
	public static final String COL_CHRONICLE = "nianpu";
	public static final String COL_ERA = "niandai";
	public static final String COL_NATIONALITY = "guoji";

	private static final String TABLE_NAME = "author";

	/**
	 * Finds an author by name
	 */
	public static Author findByName(SQLiteDatabase db,String name, long flags) {
		String query = null;
		String orderby = null;
		List<String> columns = columnsFor(flags);
		Author a= new Author();
		Cursor c = null;
		// The name is bound as a selection argument rather than spliced into the SQL text.
		query = COL_NAME + "=?";
		try {
			c = db.query(TABLE_NAME, columns.toArray(new String[0]), query,
					new String[] { name }, null, null, orderby);
			// Only the first matching row is read; with no ordering, which row comes first among
			// duplicates is up to SQLite, and no match leaves the blank Author created above.
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				a = readAuthor(columns, c);
			}
		} catch (Exception e) {
			// Element 0 is the frame where this Throwable is built, which gives this method's file
			// and line for the log.
			StackTraceElement ste = (new Throwable()).getStackTrace()[0];
			ErrorLogger.log(ste.getFileName()+":"+ste.getLineNumber(),e.toString());	
		} finally {
			if (c != null)
				c.close();
		}
		return a;
	}

	/**
	 * Reads the cursor's current row without moving it; columns are looked up by name, so the
	 * order of the list does not matter.
	 */
	private static Author readAuthor(List<String> columns, Cursor c) {
		Author a = new Author();
		if (columns.contains(COL_ID)) {
			a.id = c.getInt(c.getColumnIndex(COL_ID));
		}
		if (columns.contains(COL_PINYIN)) {
			a.pinyin= c.getString(c.getColumnIndex(COL_PINYIN));
		}
		if (columns.contains(COL_NAME)) {
			a.name = c.getString(c.getColumnIndex(COL_NAME));
		}
		if (columns.contains(COL_ROLE)) {
			a.role= c.getInt(c.getColumnIndex(COL_ROLE));
		}
		if (columns.contains(COL_TITLE)) {
			a.title = c.getString(c.getColumnIndex(COL_TITLE));
		}
		if (columns.contains(COL_BRIEF)) {
			a.brief = c.getString(c.getColumnIndex(COL_BRIEF));
		}
		if (columns.contains(COL_INTRO)) {
			a.intro = c.getString(c.getColumnIndex(COL_INTRO));
		}
		if (columns.contains(COL_WORKS)) {
			a.works = c.getString(c.getColumnIndex(COL_WORKS));
		}
		if (columns.contains(COL_CHRONICLE)) {
			a.chronicle = c.getString(c.getColumnIndex(COL_CHRONICLE));
		}
		if (columns.contains(COL_ERA)) {
			a.era = c.getString(c.getColumnIndex(COL_ERA));
		}
		if (columns.contains(COL_NATIONALITY)) {
			a.nationality = c.getString(c.getColumnIndex(COL_NATIONALITY));
		}
		return a;
	}

	/**
	 * Adds names in bit order, e.g. flags 6 (FLAG_NAME|FLAG_PINYIN) gives [xingming, xingpy]; bits
	 * above 1024 add nothing, and flags 0 gives an empty list, so readAuthor fills no field.
	 */
	private static List<String> columnsFor(long flags) {
		LinkedList<String> cols = new LinkedList<String>();
			if ((flags & FLAG_ID)!=0)
				cols.add(COL_ID);
			if ((flags & FLAG_NAME)!=0)
				cols.add(COL_NAME);
			if ((flags & FLAG_PINYIN)!=0)
				cols.add(COL_PINYIN);
			if ((flags & FLAG_ROLE)!=0)
				cols.add(COL_ROLE);
			if ((flags & FLAG_TITLE)!=0)
				cols.add(COL_TITLE);
			if ((flags & FLAG_BRIEF)!=0)
				cols.add(COL_BRIEF);
			if ((flags & FLAG_INTRO)!=0)
				cols.add(COL_INTRO);
			if ((flags & FLAG_WORKS)!=0)
				cols.add(COL_WORKS);
			if ((flags & FLAG_CHRONICLE)!=0)
				cols.add(COL_CHRONICLE);
			if ((flags & FLAG_ERA)!=0)
				cols.add(COL_ERA);		
			if ((flags & FLAG_NATIONALITY)!=0)
				cols.add(COL_NATIONALITY);		

		return cols;
	}

	/**
	 * Queries all authors, ordered by pinyin
	 */
	public static List<Author> queryAll(SQLiteDatabase db, long flags) {
		String query = null;
		String orderby = null;
		List<String> columns = columnsFor(flags);
		List<Author> rs = new LinkedList<Author>();
		Cursor c = null;
		orderby = COL_PINYIN+" ASC";
		try {
			// A null selection reads the whole table.
			c = db.query(TABLE_NAME, columns.toArray(new String[0]), query,
					null, null, null, orderby);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					rs.add(readAuthor(columns, c));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			// If a row fails partway through the loop, the authors read so far are still returned.
			StackTraceElement ste = (new Throwable()).getStackTrace()[0];
			ErrorLogger.log(ste.getFileName()+":"+ste.getLineNumber(),e.toString());	
		} finally {
			if (c != null)
				c.close();
		}
		return rs;
	}




	

}
