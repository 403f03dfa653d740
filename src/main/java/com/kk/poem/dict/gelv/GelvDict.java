package com.kk.poem.dict.gelv;

import android.database.sqlite.SQLiteDatabase;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data.DatabaseCorruptionHandler;
import com.kk.poem.util.AppState;

import java.io.File;

/**
 * Singleton for the downloaded gelv (regulated verse metre) package (poem_gelv.db in the dict directory), opened read-only
 * on first use. Its version is the database's user_version.
 */
public class GelvDict {
	private static final String DB_NAME = "poem_gelv.db";
	public static final int MIN_VERSION = 1;

	/**
	 * Created on first getInstance call and kept for the process.
	 */
	private static GelvDict sInstance = null;
	private SQLiteDatabase db;
	private int version;

	private GelvDict() {
	}

	public static GelvDict getInstance() {
		if (sInstance == null) {
			sInstance = new GelvDict();
		}
		return sInstance;
	}

	/**
	 * A missing file or a failed open leaves it unopened, so the next call retries.
	 */
	private boolean ensureOpen() {
		if (db == null) {
			String path = AppState.cacheDir + "dict/" + DB_NAME;
			if (!new File(path).exists()) {
				return false;
			}
			try {
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, new DatabaseCorruptionHandler());
				// The version is read once per open; a replaced file is seen only after close()
				// and a reopen.
				version = db.getVersion();
			} catch (Exception e) {
				// Logs the file and line of this method as the error location.
				StackTraceElement ste = (new Throwable()).getStackTrace()[0];
				ErrorLogger.log(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
				db = null;
				return false;
			}
		}
		return true;
	}

	public String getFileName() {
		return DB_NAME;
	}

	public int getVersion() {
		if (!ensureOpen()) {
			// 0 stands for a missing or unopenable file. 0 is below MIN_VERSION.
			return 0;
		}
		return version;
	}

	/**
	 * Outdated only when the file exists and its version is below MIN_VERSION.
	 */
	public boolean needsUpdate() {
		// Checked first because getVersion also returns 0 for a missing file. A missing package
		// never counts as outdated; an existing one that fails to open does.
		if (!new File(AppState.cacheDir + "dict/" + DB_NAME).exists()) {
			return false;
		}
		return getVersion() < MIN_VERSION;
	}

	public void close() {
		if (db != null) {
			db.close();
			// Cleared so the next call reopens the file and rereads its version.
			db = null;
		}
	}
}
