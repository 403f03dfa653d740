/*
 * Lazily opens one read-only SQLite file, poem_zuozhe.db under AppState.cacheDir plus "dict/",
 * through a single shared instance, and hands the open handle to AuthorQuery for lookups. Each
 * public query calls ensureOpen first. When the file is absent or fails to open, callers get an
 * empty Author, an empty list or version 0 instead of an exception. The stored schema version is
 * read once at open time and kept until close, which clears the handle so the next call reopens.
 */
package com.kk.poem.author;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data.DatabaseCorruptionHandler;
import com.kk.poem.util.AppState;
import com.kk.poem.util.Logger3;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class AuthorDatabase {
	private static final String DB_NAME = "poem_zuozhe.db";
	public static final int REQUIRED_VERSION = 3;
	public static final int CURRENT_VERSION = REQUIRED_VERSION-2;

	private static AuthorDatabase sInstance = null;
	private SQLiteDatabase db;
	private boolean opened;
	private int version;
	
	private AuthorDatabase() {
	}
	
	/**
	 * Creates the instance on the first call and makes sure the dict directory exists; later calls
	 * return the same object.
	 */
	public static AuthorDatabase getInstance(){
		if(sInstance==null){
			sInstance = new AuthorDatabase();
			
			String dir = AppState.cacheDir+"dict/";
			File d=new File(dir);
			if(!d.exists()){
				d.mkdirs();
			}
		}

		return sInstance;
		
	}

	/**
	 * Opens at most once; a missing file or failed open leaves opened false, so the next call
	 * tries again.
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

	public AuthorQuery.Author findAuthorByName(String name,long flags){
		if (!ensureOpen()) {
			return new AuthorQuery.Author();
		}
		return AuthorQuery.findByName(db,name,flags);
	}

	public List<AuthorQuery.Author> listAuthors(long flags){
		if (!ensureOpen()) {
			return new LinkedList<AuthorQuery.Author>();
		}
		return AuthorQuery.queryAll(db,flags);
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
	 * An existing file that cannot be opened reports version 0 and so counts as needing an update,
	 * while a missing file does not.
	 */
	public boolean needsUpdate() {
		if (!dbExists()) {
			Logger3.log("AuthorDatabase is not Exist");
			return false;
		}	
		return (AuthorDatabase.getInstance().getVersion() < AuthorDatabase.REQUIRED_VERSION);
	}
	


}
