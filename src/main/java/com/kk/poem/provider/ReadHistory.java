/*
 * Gives callers read_history access without a URI: each method forwards to ReadHistoryStore with
 * PoemProvider.READ_HISTORY_URI, and createTableSql is the schema PoemDatabaseHelper runs on
 * create and when upgrading from version 1.
 */
package com.kk.poem.provider;

import android.content.Context;

import java.util.List;

public class ReadHistory {
    public static final String tableName = "read_history";

    public static final String createTableSql = "CREATE TABLE IF NOT EXISTS \"read_history\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, poem_id INTEGER, time INTEGER)";

    public static List<ReadHistoryStore.ReadHistoryEntry> getAll(Context context) {
        return ReadHistoryStore.queryAll(context, PoemProvider.READ_HISTORY_URI);
    }

    public static boolean deleteByPoemId(Context context, int poemId) {
        return ReadHistoryStore.deleteByPoemId(context, PoemProvider.READ_HISTORY_URI, poemId);
    }

    public static boolean add(Context context, ReadHistoryStore.ReadHistoryEntry entry) {
        return ReadHistoryStore.insert(context, PoemProvider.READ_HISTORY_URI, entry);
    }

    /**
     * poemIds is placed verbatim after "in", so it must be a parenthesized list such as "(3,7)".
     */
    public static boolean deleteByPoemIds(Context context, String poemIds) {
        return ReadHistoryStore.deleteByPoemIds(context, PoemProvider.READ_HISTORY_URI, poemIds);
    }

    public static int count(Context context) {
        return ReadHistoryStore.count(context,  PoemProvider.READ_HISTORY_URI);
    }
}
