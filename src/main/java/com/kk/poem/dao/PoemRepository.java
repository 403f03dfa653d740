/*
 * Holds one lazily opened, read-only SQLite connection and passes it to the static table readers
 * for each query. getInstance creates the singleton and the dict directory under
 * AppState.cacheDir. Every query first calls ensureOpen, which opens poem.db if present and
 * poem_lite.db otherwise; when neither can be opened, the query returns an empty result. close
 * drops the connection, so the next call reopens and chooses the file again.
 */
package com.kk.poem.dao;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data.DatabaseCorruptionHandler;
import com.kk.poem.data.StyleQuery;
import com.kk.poem.util.AppState;
import com.kk.poem.util.Logger3;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PoemRepository {
	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static PoemRepository instance;
	
	/**
	 * Becomes true only after a successful open; ensureOpen tests it and close clears it.
	 */
	private boolean opened;
	private SQLiteDatabase database;
	private static final String TAG = PoemRepository.class.getSimpleName();
	private int dbVersion;
	/**
	 * Version of the full poem.db; it stays 0 when the lite file is the one open.
	 */
	private int poemDbVersion;
	private static final String POEM_DB_NAME = "poem.db";
	private static final String POEM_LITE_DB_NAME = "poem_lite.db";
	
	public static final int OPEN_READONLY = SQLiteDatabase.OPEN_READONLY;
	
	private PoemRepository() {
	}
	
	public static PoemRepository getInstance() {
		if (instance == null) {
			instance = new PoemRepository();
			// Creates the directory that holds both database files, the same path getDictDir
			// returns.
			String dir = AppState.cacheDir + "dict/";
			File file = new File(dir);
			if (!file.exists())
				file.mkdirs();
		} 
			
		return instance;
	}
	
	/**
	 * Returns true when a connection is already open or has just been opened. The full database
	 * wins when both files exist. With neither file, or when opening throws, it returns false and
	 * leaves opened unset, so the next call tries again.
	 */
	private boolean ensureOpen() {
		if (!opened) {
			String dbPath;
			if (hasPoemDb()) {
				dbPath = getPoemDbPath();
			}
			else if (hasLiteDb()) {
				dbPath = getLiteDbPath();
			}
			else {
				return false;
			}
			
			try {
				// On SDK 15 and lower, the overload without an error handler is used; newer
				// versions pass a DatabaseCorruptionHandler.
				if (Build.VERSION.SDK_INT <= 15)
					database = SQLiteDatabase.openDatabase(dbPath, null, OPEN_READONLY);
				else {
					DatabaseCorruptionHandler errorHandler = new DatabaseCorruptionHandler();
					database = SQLiteDatabase.openDatabase(dbPath, null, OPEN_READONLY, errorHandler);
				}
				dbVersion = database.getVersion();
				// The file check is repeated because dbPath may be the lite file; only a full
				// database sets poemDbVersion.
				if (hasPoemDb()) {
					poemDbVersion = database.getVersion();
				}
				else {
					poemDbVersion = 0;
				}
			} catch (Exception e) {
				StackTraceElement elt = new Throwable().getStackTrace()[0];
				ErrorLogger.log(elt.getFileName() + ":" + elt.getLineNumber(), e.toString());
				return false;
			}
			opened = true;
		}
		return true;
	}
	
	public PoemDao.PoemRecord getPoemById(int id, long flags) {
		if (!ensureOpen()) {
			// Like every reader below, this returns an empty object, list or string rather than
			// null when the database cannot be opened.
			return new PoemDao.PoemRecord();
		}
		
		return PoemDao.queryById(database, id, flags);
	}
	
	//@param id: dict id
	public String getDictText(int id) {
		if (!ensureOpen()) {
			return "";
		}
		return StyleQuery.queryCssById(database, id);
	}

	// Returns the category text of the row with the given id
	public String getTextById(long column, int id) {
		if (!ensureOpen()) {
			return "";
		}
		
		return CategoryTable.getTextById(database, column, id);
	}
	
	public List<ChaodaiEntry.ChaodaiItem> getChaodai(long flags) {
		if (!ensureOpen()) {
			return new LinkedList<ChaodaiEntry.ChaodaiItem>();
		}
		
		return ChaodaiEntry.queryAll(database, flags);
	}
	
	public List<PoemDao.PoemRecord> getPoemsBySeries(String textbook, int voice, long flags) {
		if (!ensureOpen()) {
			return new LinkedList<PoemDao.PoemRecord>();
		}
		
		return PoemDao.queryBySeriesAndVoice(database, textbook, voice, flags);
	}
	
	public List<PoemDao.PoemRecord> getPoemsByTitle(String title, long flags) {
		if (!ensureOpen()) {
			return new LinkedList<PoemDao.PoemRecord>();
		}
		
		return PoemDao.queryByTitle(database, title, flags);
	}
	
	public List<SearchRepository.SearchItem> getSearchItems(String type, String limit, long flags) {
		if (!ensureOpen()) {
			return new LinkedList<SearchRepository.SearchItem>();
		}
		
		return SearchRepository.queryByType(database, type, limit, flags);
	}
	
	public List<PoemDao.PoemRecord> searchPoems(String category, 
			String dynasty, String taixue, String tag, 
			String stage, String textbook, 
			String sortOrder, long flags) {
		if (!ensureOpen()) {
			return new LinkedList<PoemDao.PoemRecord>();
		}
		
		// The value all_poems bypasses every other filter and returns PoemDao's limited list in
		// the given sort order; isEmpty handles a null textbook before equals is called.
		if (!TextUtils.isEmpty(textbook) && textbook.equals("all_poems")) {
			return PoemDao.queryAllLimited(database, sortOrder, flags);
		}
		else {
			return PoemDao.queryByFilters(database, category, dynasty, taixue, tag, stage, sortOrder, flags);
		}
	}
	
	public List<PoemDao.PoemRecord> getPoemsByIds(String[] idlist, long flags) {
		List<PoemDao.PoemRecord> entries;
		
		if (!ensureOpen()) {
			return new LinkedList<PoemDao.PoemRecord>();
		}
		entries = new LinkedList<PoemDao.PoemRecord>();
		// The results are copied into a fresh list, so a null from queryByIds still gives the
		// caller an empty list.
		List<PoemDao.PoemRecord> ret = PoemDao.queryByIds(database, idlist, flags);
		if (ret != null)
			entries.addAll(ret);
		return entries;
	}
	
	public SummaryDao.SummaryRow getSummary(int id, long flags) {
		if (!ensureOpen()) {
			return new SummaryDao.SummaryRow();
		}
		return SummaryDao.querySummary(database, id, flags);
	}
	
	public List<CommentRepository.CommentItem> getComments(long flags) {
		if (!ensureOpen()) {
			return new LinkedList<CommentRepository.CommentItem>();
		}
		
		return CommentRepository.query(database, flags);
	}
	
	public String getDictDir() {
		return AppState.cacheDir + "dict/";
	}
	
	public List<CongshuRepository.CongshuEntry> getCongshu(long flags) {
		if (!ensureOpen()) {
			return new LinkedList<CongshuRepository.CongshuEntry>();
		}
		return CongshuRepository.query(database, flags);
	}
	
	public List<CategoryTable.CategoryItem> getCategories(long flags) {
		if (!ensureOpen()) {
			return new LinkedList<CategoryTable.CategoryItem>(); 
		}
		
		return CategoryTable.queryAll(database, flags);
	}
	
	public List<HistoryRepository.HistoryItem> getHistory(long flags) {
		if (!ensureOpen()) {
			return new LinkedList<HistoryRepository.HistoryItem>();
		}
		
		return HistoryRepository.queryAll(database, flags); 
	}
	
	public List<FavoriteRepository.FavoriteItem> getFavorites(long flags) {
		if (!ensureOpen()) {
			return new LinkedList<FavoriteRepository.FavoriteItem>();
		}
		return FavoriteRepository.queryAll(database, flags);
	}
	
	public List<PoemDao.PoemRecord> getPoemsByAuthor(String text, long flags) {
		if (!ensureOpen()) {
			return new LinkedList<PoemDao.PoemRecord>();
		}
		
		return PoemDao.queryByAuthor(database, text, flags);
	}
	
	public List<PoemDao.PoemRecord> getPoemsByOriginal(String text, long flags) {
		if (!ensureOpen()) {
			return new LinkedList<PoemDao.PoemRecord>();
		}
		return PoemDao.queryByOriginalText(database, text, flags);
	}
	
	public List<PoemDao.PoemRecord> getPoemsBySearch(String text, long flags) {
		if (!ensureOpen()) {
			return new LinkedList<PoemDao.PoemRecord>();
		}
		
		return PoemDao.searchAll(database, text, flags);
	}
	
	public List<TicaiDao.TicaiRow> getTicai(long flags) {
		if (!ensureOpen()) {
			return new LinkedList<TicaiDao.TicaiRow>();
		}
		
		return TicaiDao.queryTicai(database, flags);
	}
	
	public String getLiteDbPath() {
		return getDictDir() + POEM_LITE_DB_NAME;
	}
	
	public String getLiteDbName() {
		return POEM_LITE_DB_NAME;
	}
	
	public boolean hasLiteDb() {
		File file = new File(getLiteDbPath());
		return file.exists();
	}
	
	public String getPoemDbPath() {
		return getDictDir() + POEM_DB_NAME;
	}
	
	public String getPoemDbName() {
		return POEM_DB_NAME;
	}
	
	public boolean hasPoemDb() {
		File file = new File(getPoemDbPath());
		return file.exists();
	}
	
	/**
	 * Clearing opened makes the next query reopen, so a poem.db added since the last open is
	 * picked up then.
	 */
	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
		opened = false;
	}
	
	public int getDbVersion() {
		// Returns 0 when no database can be opened; otherwise it returns the version stored in
		// whichever file was opened, full or lite.
		if (!ensureOpen()) {
			return 0;
		}
		return dbVersion;
	}
	
	public int getPoemVersion() {
		if (!ensureOpen()) {
			return 0;
		}
		return poemDbVersion;
	}
	
	public long getLiteChecksum() {
		// Checksums the lite file by path through the corruption handler's helper, without calling
		// ensureOpen.
		return DatabaseCorruptionHandler.CorruptionReporter.computeCrc32(getDictDir() + POEM_LITE_DB_NAME);
	}
	
	public static final int MIN_POEM_VERSION = 18;
	
	/**
	 * Returns false when poem.db is missing. Otherwise it compares that file's version with
	 * MIN_POEM_VERSION: version 17 gives 17 < 18, so true, and 18 or higher gives false. If
	 * opening fails, the version reads as 0 and the result is true. The same holds while an
	 * earlier connection to the lite file is still open, because poemDbVersion is then 0.
	 */
	public boolean needsUpgrade() {
		// will check poem db and see if it needs upgrade
		boolean needsUpgrade = false;
		if (!hasPoemDb()) {
			Logger3.log("PoemDatabase is not Exist");
			return needsUpgrade;
		}
		// Goes through getInstance, which returns this same singleton, so this call also opens the
		// database if needed.
		int dbVersion = PoemRepository.getInstance().getPoemVersion();
		if (dbVersion < MIN_POEM_VERSION) {
			needsUpgrade = true;
		}
		
		return needsUpgrade;
	}
}
