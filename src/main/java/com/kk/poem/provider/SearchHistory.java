/*
 * Stores recent searches that led to a poem in the search_history table through
 * PoemProvider.SEARCH_HISTORY_URI, read back newest first. add accepts only a positive poem id and
 * a non-empty word, calls trimHistory to remove the poem's earlier rows and everything past the
 * newest maxHistory, then inserts the new row stamped with the current time. getAll and add catch
 * and log exceptions, while deleteByPoemId and clear let resolver exceptions reach the caller.
 */
package com.kk.poem.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.kk.poem.analytics.ErrorLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchHistory {

    /**
     * Carries neither the row id nor the search time; getAll fills all three fields from one row.
     */
    public static class SearchHistoryEntry {
        public int poemId;
        public String searchString;
        public String searchType;
    }

    private static final String idColumn = "_id";
    public static final String poemIdColumn = "poem_id";
    public static final String searchStringColumn = "search_string";
    public static final String searchTypeColumn = "search_type";
    public static final String searchTimeColumn = "search_time";

    public static final String tableName = "search_history";
    /**
     * Rows are counted before the new one is inserted: with 21 rows and the added poem absent, row
     * 21 is deleted and the insert brings the table back to 21, so it holds up to maxHistory + 1
     * rows.
     */
    private static final int maxHistory = 20;

    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS \"search_history\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, poem_id INTEGER, search_string TEXT, search_type TEXT, search_time INTEGER)";

    public static List<SearchHistoryEntry> getAll(Context context) {
        // Returned empty when nothing matched or the query failed; a list sized to the row count
        // replaces it once rows exist.
        List<SearchHistoryEntry> entries = new ArrayList<SearchHistoryEntry>(0);

        String[] projection = {
                poemIdColumn,
                searchStringColumn,
                searchTypeColumn,
        };
        Cursor cursor = null;

        try {
            ContentResolver cr = context.getContentResolver();
            String selection = null;
            String sortOrder = searchTimeColumn + " DESC";
            cursor = cr.query(PoemProvider.SEARCH_HISTORY_URI, projection, selection, null, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                entries = new ArrayList<SearchHistoryEntry>(cursor.getCount());
                int columnPoemId = cursor.getColumnIndex(poemIdColumn);
                int columnSearchString = cursor.getColumnIndex(searchStringColumn);
                int columnSearchType = cursor.getColumnIndex(searchTypeColumn);

                do {
                    int poemId = cursor.getInt(columnPoemId);
                    String searchString = cursor.getString(columnSearchString);
                    String searchType = cursor.getString(columnSearchType);
                    SearchHistoryEntry entry = new SearchHistoryEntry();
                    entry.poemId = poemId;
                    entry.searchString = searchString;
                    entry.searchType = searchType;
                    entries.add(entry);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    private static void trimHistory(ContentResolver cr, int poemId) {
        String[] projection = {
                poemIdColumn,
                searchStringColumn,
                searchTypeColumn,
        };
        Cursor cursor = null;
        List<Integer> toDeleteList;
        try {
            String selection = null;
            String sortOrder = searchTimeColumn + " DESC";
            cursor = cr.query(PoemProvider.SEARCH_HISTORY_URI, projection, selection, null, sortOrder);
            // An empty table has nothing to trim, and no earlier row for poemId to remove either.
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }

            // the poem being added again is removed, together with every entry beyond the newest maxHistory
            toDeleteList = new LinkedList<Integer>();
            // The added poem is always queued, so an earlier search for it is replaced instead of
            // duplicated.
            toDeleteList.add(poemId);

            cursor.moveToFirst();


            int id = 0;
            int columnPoemId = cursor.getColumnIndex(poemIdColumn);
            do {
                // id is the 1-based position in newest-first order, not the _id column; positions
                // past maxHistory are queued for deletion.
                id++;
                int existingPoemId = cursor.getInt(columnPoemId);
                if (id > maxHistory) {
                    toDeleteList.add(existingPoemId);
                }

            } while (cursor.moveToNext());

            for (int toDelete : toDeleteList) {
                // Deleting by poem_id removes every row for that poem, including any that sit
                // among the newest 20.
                String where = "poem_id=" + toDelete;
                cr.delete(PoemProvider.SEARCH_HISTORY_URI, where, null);

            }

        } catch (Exception ex) {
            StackTraceElement caller = new Throwable().getStackTrace()[0];
            ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }


        }

    }

    /**
     * No try here, so resolver exceptions reach the caller; true when at least one row was
     * removed.
     */
    public static boolean deleteByPoemId(Context context, int poemId) {
        ContentResolver cr = context.getContentResolver();
        String where = "poem_id=" + poemId;
        return cr.delete(PoemProvider.SEARCH_HISTORY_URI, where, null) > 0;

    }

    public static boolean add(Context context, int poemId, String word, String searchType) {
        boolean isSuccess = false;
        // A poemId of 0 or below, or a null or empty word, returns false without touching the
        // table; searchType may be null.
        if (poemId > 0 && !TextUtils.isEmpty(word)) {

            try {
                ContentResolver cr = context.getContentResolver();

                // Trimming runs before the insert so the new row is never counted or deleted by
                // it.
                trimHistory(cr, poemId);

                ContentValues values = new ContentValues();
                values.put(poemIdColumn, poemId);
                values.put(searchStringColumn, word);
                values.put(searchTypeColumn, searchType);
                values.put(searchTimeColumn, System.currentTimeMillis());

                if (cr.insert(PoemProvider.SEARCH_HISTORY_URI, values) != null) {
                    isSuccess = true;
                }
            } catch (Exception ex) {
                StackTraceElement caller = new Throwable().getStackTrace()[0];
                ErrorLogger.log(caller.getFileName() + ":" + caller.getLineNumber(), ex.toString());
            }
        }


        return isSuccess;
    }

    public static boolean clear(Context context) {
        // A null where clause deletes every row; false on an already empty table.
        return context.getContentResolver().delete(PoemProvider.SEARCH_HISTORY_URI, null, null) > 0;
    }
}
