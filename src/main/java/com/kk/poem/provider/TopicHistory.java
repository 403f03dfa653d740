/*
 * Keeps a history of viewed topics in the topic_history table, reached only through
 * PoemProvider.TOPIC_HISTORY_URI and the ContentResolver. Each row holds a topic id, an article id
 * and a record time stored as millisecond text; insertTopic and updateTopic stamp that time, and
 * getTopicHistory reads rows newest first. Every read first calls trimHistory, which keeps the
 * table bounded: once it holds 2000 rows, rows whose topic ids belong to the 500 oldest rows are
 * deleted before the list is built. The public methods catch any exception, log it through
 * ErrorLogger, and report failure with false or an empty list instead of throwing.
 */
package com.kk.poem.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.poem.analytics.ErrorLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TopicHistory {
    /**
     * record_time is a TEXT column, so ordering by it compares strings; millisecond timestamps
     * with the same digit count sort the same way as their numbers.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"topic_history\"" +
			"( _id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT, topic_type INTEGER DEFAULT 1, article_id TEXT, record_time TEXT)";
    public static final String TABLE_NAME = "topic_history";
	
	/**
	 * Row holder filled by getTopicHistory, which sets only topicId and articleId, so topicType
	 * and recordTime keep their defaults of 0 there.
	 */
	public static class TopicItem {
		public String topicId;
		public int topicType;
		public String articleId;
		public long recordTime;
		
		/**
		 * Equality looks only at topicId, so List.contains or indexOf find an item by topic id
		 * alone; when the other item's topicId is null or empty the result is false.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof TopicItem)) {
				return false;
			}

			TopicItem temp = (TopicItem)o;

			if (TextUtils.isEmpty(temp.topicId)) {
				return false;
			}

			return temp.topicId.equals(topicId);
		}
	}
	
	//===========================topic history table fields=========================
	private static final String TAG = "TopicHistoryTable";

	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_TOPIC_ID = "topic_id";
	private static final String COLUMN_TOPIC_TYPE = "topic_type";
	private static final String COLUMN_ARTICLE_ID = "article_id";
	private static final String COLUMN_RECORD_TIME = "record_time";
    /**
     * trimHistory deletes nothing until the row count reaches this value.
     */
    private static final int MAX_HISTORY_SIZE = 2000;
    /**
     * Number of oldest rows whose topic ids are removed in one trim; for example, at 2000 rows the
     * ids of the 500 oldest are deleted, leaving about 1500 rows.
     */
    private static final int TRIM_BATCH_SIZE = 500;

	/**
	 * get topic history list, newest first
	 */
	public static List<TopicItem> getTopicHistory(Context context) {
        // Trimming before the query keeps rows that are about to be cut out of the returned list,
        // at the cost of a second query on every read.
        trimHistory(context);
		List<TopicItem> topicList = new ArrayList<TopicItem>();
		// Only the two ids are read; the list order comes from the DESC sort on record_time.
		final String []PROJECTION = {COLUMN_TOPIC_ID, COLUMN_ARTICLE_ID};
		Cursor cursor = null;
		
		try{
            ContentResolver provider = context.getContentResolver();
            cursor = provider.query(PoemProvider.TOPIC_HISTORY_URI, PROJECTION, null,
					null, COLUMN_RECORD_TIME + " DESC");
			// A null cursor or an empty result leaves the list empty; moveToFirst must run before
			// the do-while reads the first row.
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				
				int topicIdColumn = cursor.getColumnIndex(COLUMN_TOPIC_ID);
				int articleIdColumn = cursor.getColumnIndex(COLUMN_ARTICLE_ID);
				
				do {
					TopicItem topic = new TopicItem();
					topic.topicId = cursor.getString(topicIdColumn);
					topic.articleId = cursor.getString(articleIdColumn);
					topicList.add(topic);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
            // Frame 0 of a Throwable created here is this method, so the log tag is this file's
            // name plus the line where the Throwable was created.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString());
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		
		return topicList;
	}
	
	/**
	 * insert topic
	 */
	public static boolean insertTopic(Context context, String topicId, String articleId) {
		// Returns true only when the provider hands back a row Uri; a null Uri or any exception
		// gives false. No check for an existing row with the same topic id is made here.
		boolean result = false;
		try{
            ContentResolver provider = context.getContentResolver();
            ContentValues values = new ContentValues();
			values.put(COLUMN_TOPIC_ID, topicId);
			values.put(COLUMN_ARTICLE_ID, articleId);
			// Stored as decimal millisecond text to match the TEXT record_time column and its
			// string sort.
			values.put(COLUMN_RECORD_TIME, String.valueOf(System.currentTimeMillis()));
			Uri uri = provider.insert(PoemProvider.TOPIC_HISTORY_URI, values);
			if(uri != null){
				result = true;
			}
		} catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString());
		}
		
		return result;
	}

	// once the history reaches MAX_HISTORY_SIZE, removes the oldest TRIM_BATCH_SIZE topics
	private static void trimHistory(Context context) {
        // Sorted oldest first, so the first TRIM_BATCH_SIZE rows are the ones to drop.
        final String PROJECTION[] = { COLUMN_TOPIC_ID, COLUMN_ARTICLE_ID, COLUMN_RECORD_TIME };
        Cursor cursor = null;
        try{
            ContentResolver provider = context.getContentResolver();
            cursor = provider.query(PoemProvider.TOPIC_HISTORY_URI, PROJECTION, null, null,
                    COLUMN_RECORD_TIME + " ASC");
            // Below 2000 rows nothing happens; at 2000 or more the topic ids of the first 500 rows
            // are collected.
            if (cursor != null && cursor.getCount() >= MAX_HISTORY_SIZE) {
                cursor.moveToFirst();
                int topicIdColumn = cursor.getColumnIndex(COLUMN_TOPIC_ID);
                int count = 0;
                List<String> idList = new LinkedList<String>();
                do {
                    idList.add(cursor.getString(topicIdColumn));
                    count++;
                } while (count < TRIM_BATCH_SIZE && cursor.moveToNext());
                if (count >= TRIM_BATCH_SIZE) {
                    for (String id : idList) {
                        String where = COLUMN_TOPIC_ID + "=?";
                        // Each delete matches by topic_id, so every row that shares a collected id
                        // is removed, including newer rows with that id.
                        provider.delete(PoemProvider.TOPIC_HISTORY_URI, where, new String[] { String.valueOf(id) });
                    }
                }
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }
	
	/**
	 * delete topic
	 */
	public static boolean deleteTopic(Context context, String topicId) {
		// Removes every row whose topic_id equals the argument; true when at least one row was
		// deleted, false when none matched or the call threw.
		boolean result = false;
		try{
            ContentResolver provider = context.getContentResolver();
            String where = COLUMN_TOPIC_ID + "=?";
            int size = provider.delete(PoemProvider.TOPIC_HISTORY_URI, where, new String[] { String.valueOf(topicId) });
			if(size > 0){
				result = true;
			}
		} catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString());
		}
		
		return result;
	}
	
	/**
	 * update topic
	 */
	public static boolean updateTopic(Context context, String topicId, String articleId) {
		// Rewrites article_id and refreshes record_time on all rows with this topic id, which
		// moves the topic to the front of getTopicHistory's newest-first list; false means no row
		// matched or the call threw.
		boolean result = false;
		try{
            ContentResolver provider = context.getContentResolver();
            ContentValues values = new ContentValues();
			values.put(COLUMN_TOPIC_ID, topicId);
			values.put(COLUMN_ARTICLE_ID, articleId);
			values.put(COLUMN_RECORD_TIME, String.valueOf(System.currentTimeMillis()));
            String where = COLUMN_TOPIC_ID + "=?";
            int size = provider.update(PoemProvider.TOPIC_HISTORY_URI, values, where, new String[] { String.valueOf(topicId) });
			if(size > 0){
				result = true;
			}
		} catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString());
		}
		
		return result;
	}
}
