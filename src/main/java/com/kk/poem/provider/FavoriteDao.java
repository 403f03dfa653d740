/*
 * Gives the favorite table the same operations as reading history by passing
 * PoemProvider.FAVORITE_URI to the shared ReadHistoryStore helpers. Favorites therefore come back
 * as ReadHistoryEntry objects, stored as a poem id and a time.
 */
package com.kk.poem.provider;

import android.content.Context;

import com.kk.poem.provider.ReadHistoryStore.ReadHistoryEntry;

import java.util.List;

public class FavoriteDao {
  public static final String TABLE_NAME = "favorite";

  public static final String createTableSql = "CREATE TABLE IF NOT EXISTS \"favorite\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, poem_id INTEGER, time INTEGER)";

  public static List<ReadHistoryEntry> findAll(Context context) {
    return ReadHistoryStore.queryAll(context, PoemProvider.FAVORITE_URI);
  }

  public static boolean deleteById(Context context, int id) {
    return ReadHistoryStore.deleteByPoemId(context, PoemProvider.FAVORITE_URI, id);
  }

  public static boolean insert(Context context, ReadHistoryEntry entry) {
    return ReadHistoryStore.insert(context, PoemProvider.FAVORITE_URI, entry);
  }

  /**
   * Passes the poemIds string unchanged to ReadHistoryStore.deleteByPoemIds; the favorite table
   * has no name column.
   */
  public static boolean deleteByName(Context context, String poemIds) {
    return ReadHistoryStore.deleteByPoemIds(context, PoemProvider.FAVORITE_URI, poemIds);
  }

  public static int count(Context context) {
    return ReadHistoryStore.count(context, PoemProvider.FAVORITE_URI);
  }
}
