/*
 * Lazily opens the read-only file poem_beijing.db in the shared dict directory through one static
 * instance. It then serves record lookups through BeijingQuery and text lookups through
 * BeijingTextLookup, both on the same handle. Each public read calls ensureOpen first and falls
 * back to an empty record, an empty string or version 0 when the file is missing or will not open.
 * The version read at open is cached until close resets the handle.
 */
package com.kk.poem.beijing;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data.DatabaseCorruptionHandler;
import com.kk.poem.util.AppState;
import com.kk.poem.util.Logger3;

import java.io.File;

public class BeijingDatabase {
	private static final String DB_NAME = "poem_beijing.db";
	public static final int MIN_VERSION = 1;
	public static final int CURRENT_VERSION = MIN_VERSION;

	private static BeijingDatabase sInstance = null;
	private SQLiteDatabase db;
	private boolean opened;
	private int version;
	
	private BeijingDatabase() {
	}
	
	public static BeijingDatabase getInstance(){
		if(sInstance==null){
			sInstance = new BeijingDatabase();
			
			String dir = AppState.cacheDir+"dict/";
			File d=new File(dir);
			if(!d.exists()){
				d.mkdirs();
			}
		}

		return sInstance;
		
	}

	/**
	 * Retries on every call until an open succeeds, because a failure never sets opened.
	 */
	private boolean ensureOpen() {
		if (!opened) {
			String path = getDictDir() + DB_NAME;
			File f = new File(path);
			if (!f.exists()) {
				return false;
			}
			try {
			    if (Build.VERSION.SDK_INT <= 15) {
			        db=SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);		    
			     } else {
			        db=SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY , new DatabaseCorruptionHandler());
			     }
				version = db.getVersion();
			} catch (Exception e) {
				StackTraceElement ste = (new Throwable()).getStackTrace()[0];
				ErrorLogger.log(ste.getFileName()+":"+ste.getLineNumber(),e.toString());
				return false;
			}
			opened = true;
		}
		return true;
	}

	public BeijingQuery.BeijingRecord findById(int id, long flags){
		if (!ensureOpen()) {
			return new BeijingQuery.BeijingRecord();
		}
		return BeijingQuery.findById(db,id,flags);
	}

	/**
	 * Returns the empty string when the database cannot be opened.
	 */
	public String readText(int id){
		if (!ensureOpen()) {
			return "";
		}
		return BeijingTextLookup.readPoemText(db,id);
	}

	
	
	public String getDictDir() {
		return AppState.cacheDir+"dict/";
	}

	public String getDbName() {
		return DB_NAME;
	}

	public boolean dbExists() {
		String path = getDictDir() + DB_NAME;
		File f = new File(path);
		return f.exists();
	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		opened = false;
	}

	public int getVersion() {
		if (!ensureOpen()) {
			return 0;
		}
		return version;
	}

	/**
	 * With MIN_VERSION at 1, this is true only for a stored version of 0, which is also what an
	 * existing but unopenable file reports.
	 */
	public boolean needsUpdate() {
		if (!dbExists()) {
			Logger3.log("BeijingDatabase is not Exist");
			return false;
		}	
		return (BeijingDatabase.getInstance().getVersion() < BeijingDatabase.MIN_VERSION);
	}
	


}
