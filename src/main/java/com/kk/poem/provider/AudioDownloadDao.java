/*
 * Reads and writes the audio download table through the app's content provider at
 * PoemProvider.AUDIO_DOWNLOAD_URI, not by opening the database directly. Each record pairs a poem
 * id with a download timestamp, which is stored as text and parsed back to a long on read. Every
 * method catches its own exceptions and logs them through ErrorLogger with a file:line tag.
 * Instead of throwing, a failing call returns false, or the list collected so far from
 * getAudioDownloads.
 */
package com.kk.poem.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.kk.poem.analytics.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public class AudioDownloadDao {

    public static class AudioDownloadRecord {
        public int poemId;
        public long downloadTime;
    }

    public static final String TABLE_NAME = "audio_download";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_POEM_ID = "poem_id";
    private static final String COLUMN_DOWNLOAD_TIME = "download_time"; //long value, but store as string

    /**
     * Builds CREATE TABLE IF NOT EXISTS "audio_download"( _id INTEGER PRIMARY KEY AUTOINCREMENT,
     * poem_id INTEGER, download_time TEXT). The IF NOT EXISTS clause lets it run again on an
     * existing database without error.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " +
                    "\"" + TABLE_NAME + "\"" +
                    "( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_POEM_ID + " INTEGER, " +
                    COLUMN_DOWNLOAD_TIME + " TEXT)";

    /**
     * Returns records sorted descending by the download_time column, so list order comes from the
     * provider's sort, not from insertion order.
     */
    public static List<AudioDownloadRecord> getAudioDownloads(Context ctx) {
        List<AudioDownloadRecord> downloads = new ArrayList<>();
        Cursor cursor = null;
        String[] projection = new String[]{
                COLUMN_POEM_ID, COLUMN_DOWNLOAD_TIME
        };
        try {
            cursor = ctx.getContentResolver().query(
                    PoemProvider.AUDIO_DOWNLOAD_URI, projection, null, null,
                    COLUMN_DOWNLOAD_TIME + " DESC");
            // A null or empty cursor skips the loop and leaves the list empty. moveToFirst must
            // come before the do-while because the body reads a row before advancing.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int poemIdIdx = cursor.getColumnIndex(COLUMN_POEM_ID);
                int timeidx = cursor.getColumnIndex(COLUMN_DOWNLOAD_TIME);
                do {
                    AudioDownloadRecord r = new AudioDownloadRecord();
                    r.poemId = cursor.getInt(poemIdIdx);
                    // A null or non-numeric stored time throws here. The catch then logs it, and
                    // the method returns whatever records were added before that row.
                    r.downloadTime = Long.parseLong(cursor.getString(timeidx));
                    downloads.add(r);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Frame 0 of a freshly created exception points at this method and this statement, so
            // the tag names this file and this line, not where the caught exception arose.
            StackTraceElement traceElement = ((new Exception())).getStackTrace()[0];
            ErrorLogger.log(traceElement.getFileName() + ":" + traceElement.getLineNumber(),
                    e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloads;
    }

    /**
     * Remove download record from db
     *
     * @return true if succeeded, else failed
     */
    public static boolean removeDownload(Context ctx, int poemId) {
        try {
            StringBuilder whereClauseBuf = new StringBuilder();
            // Builds a literal clause such as poem_id = 12, with no selection args. Returns true
            // only when at least one row was deleted, so removing a poem that is not stored
            // returns false.
            whereClauseBuf.append(COLUMN_POEM_ID).append(" = ").append(poemId);
            int affectedLines = ctx.getContentResolver().delete(PoemProvider.AUDIO_DOWNLOAD_URI, whereClauseBuf.toString(), null);
            return affectedLines > 0;
        } catch (Exception e) {
            StackTraceElement traceElement = ((new Exception())).getStackTrace()[0];
            ErrorLogger.log(traceElement.getFileName() + ":" + traceElement.getLineNumber(),
                    e.toString());
        }
        return false;
    }

    public static boolean addDownload(Context ctx, int poemId, long timestamp) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_POEM_ID, poemId);
            values.put(COLUMN_DOWNLOAD_TIME, String.valueOf(timestamp));
            // Returns true when the provider returns a row Uri, which it does only for a positive
            // new row id.
            return ctx.getContentResolver().insert(PoemProvider.AUDIO_DOWNLOAD_URI, values) != null;
        } catch (Exception e) {
            StackTraceElement traceElement = ((new Exception())).getStackTrace()[0];
            ErrorLogger.log(traceElement.getFileName() + ":" + traceElement.getLineNumber(),
                    e.toString());
            return false;
        }
    }

    /**
     * Remove audio downloads records from db
     */
    public static boolean removeDownloads(Context ctx, String poemIds) {
        try {
            StringBuilder whereClauseBuf = new StringBuilder();
            whereClauseBuf.append(COLUMN_POEM_ID).append(" in ").append(poemIds);
            int affectedLines = ctx.getContentResolver().delete(PoemProvider.AUDIO_DOWNLOAD_URI, whereClauseBuf.toString(), null);
            return affectedLines > 0;
        } catch (Exception e) {
            StackTraceElement traceElement = ((new Exception())).getStackTrace()[0];
            ErrorLogger.log(traceElement.getFileName() + ":" + traceElement.getLineNumber(),
                    e.toString());
            return false;
        }
    }
}
