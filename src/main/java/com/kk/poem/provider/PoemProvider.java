/*
 * Exposes the app's local tables as a content provider under the com.kk.poem authority: settings,
 * downloads, search history, read history, favorites, audio downloads, topic history and local
 * records. Each operation maps the incoming Uri to a table name through a shared UriMatcher, then
 * forwards the call to one static PoemDatabaseHelper created in onCreate. Insert, delete and
 * update notify observers of the Uri after running. An unmatched Uri is logged and yields null or
 * 0 without touching the helper.
 */
package com.kk.poem.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.poem.util.Logger3;

public class PoemProvider extends ContentProvider {

    private static final String AUTHORITY = "com.kk.poem";
    private static final Uri BASE_URI = Uri.parse("content://com.kk.poem/");

    public static final Uri SETTING_URI = Uri.parse(BASE_URI.toString() + "setting");
    public static final Uri DOWNLOAD_URI = Uri.parse(BASE_URI.toString() + "download");
    public static final Uri SEARCH_HISTORY_URI = Uri.parse(BASE_URI.toString() + "search_history");
    public static final Uri FAVORITE_URI = Uri.parse(BASE_URI.toString() + "favorite");
    public static final Uri READ_HISTORY_URI = Uri.parse(BASE_URI.toString() + "read_history");
    /**
     * Uses the DAO's table name as the path, so the path, the matcher entry and the table name are
     * the same string.
     */
    public static final Uri AUDIO_DOWNLOAD_URI = Uri.parse(BASE_URI.toString() + AudioDownloadDao.TABLE_NAME);
    public static final Uri TOPIC_HISTORY_URI = Uri.parse(BASE_URI.toString() + "topic_history");
    public static final Uri LOCAL_RECORD_URI = Uri.parse(BASE_URI.toString() + "local_record");

    /**
     * Codes only need to be distinct and different from UriMatcher.NO_MATCH, which is -1. match
     * returns the code registered for a path.
     */
    private static final int CODE_SETTING = 0x01;
    private static final int CODE_DOWNLOAD = 0X02;
    private static final int CODE_SEARCH_HISTORY = 0x03;
    private static final int CODE_FAVORITE = 0x04;
    private static final int CODE_READ_HISTORY = 0x05;
    private static final int CODE_AUDIO_DOWNLOAD = 0x06;
    private static final int CODE_TOPIC_HISTORY = 0x07;
    private static final int CODE_LOCAL_RECORD = 0x08;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Static and volatile so every provider instance in the process shares one helper, and the
     * assignment made in onCreate is visible to other threads.
     */
    private static volatile PoemDatabaseHelper dbHelper = null;

    static {
        // Registered once at class load. A new table needs an entry here, a Uri constant above and
        // a case in all four switches below, or its calls fall into the default branch.
        URI_MATCHER.addURI(AUTHORITY, "setting", CODE_SETTING);
        URI_MATCHER.addURI(AUTHORITY, "download", CODE_DOWNLOAD);
        URI_MATCHER.addURI(AUTHORITY, "search_history", CODE_SEARCH_HISTORY);
        URI_MATCHER.addURI(AUTHORITY, "favorite", CODE_FAVORITE);
        URI_MATCHER.addURI(AUTHORITY, "read_history", CODE_READ_HISTORY);
        URI_MATCHER.addURI(AUTHORITY, AudioDownloadDao.TABLE_NAME, CODE_AUDIO_DOWNLOAD);
        URI_MATCHER.addURI(AUTHORITY, "topic_history", CODE_TOPIC_HISTORY);
        URI_MATCHER.addURI(AUTHORITY, "local_record", CODE_LOCAL_RECORD);
    }

    @Override
    public boolean onCreate() {
        // Creates the helper only if none exists yet, passing the file name Poem.db and 8. Later
        // provider instances reuse it, and returning true reports a successful start.
        if (dbHelper == null) {
            dbHelper = new PoemDatabaseHelper(getContext(), "Poem.db", 8);
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every Uri, so no MIME type is advertised.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // A null Uri returns a null cursor instead of throwing. AudioDownloadDao treats a null
        // cursor as no rows.
        if (uri == null) {
            return cursor;
        }

        int code = URI_MATCHER.match(uri);
        String tableName = null;
        switch (code) {
            case CODE_SETTING:
                tableName = "setting";
                break;
            case CODE_DOWNLOAD:
                tableName = "download";
                break;
            case CODE_SEARCH_HISTORY:
                tableName = "search_history";
                break;
            case CODE_FAVORITE:
                tableName = "favorite";
                break;
            case CODE_READ_HISTORY:
                tableName = "read_history";
                break;
            case CODE_AUDIO_DOWNLOAD:
                tableName = AudioDownloadDao.TABLE_NAME;
                break;
            case CODE_TOPIC_HISTORY:
                tableName = "topic_history";
                break;
            case CODE_LOCAL_RECORD:
                tableName = "local_record";
                break;
            default:
                // Unmatched paths arrive as NO_MATCH (-1), which is logged and leaves tableName
                // null. The lookup below is then skipped and null is returned.
                Logger3.log(code);
                break;
        }
        if (!TextUtils.isEmpty(tableName)) {
            // Projection, selection, arguments and sort order pass through unchanged, so callers
            // write raw column names in them.
            cursor = dbHelper.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri == null) {
            return null;
        }

        int code = URI_MATCHER.match(uri);
        String tableName = null;
        switch (code) {
            case CODE_SETTING:
                tableName = "setting";
                break;
            case CODE_DOWNLOAD:
                tableName = "download";
                break;
            case CODE_SEARCH_HISTORY:
                tableName = "search_history";
                break;
            case CODE_FAVORITE:
                tableName = "favorite";
                break;
            case CODE_READ_HISTORY:
                tableName = "read_history";
                break;
            case CODE_AUDIO_DOWNLOAD:
                tableName = AudioDownloadDao.TABLE_NAME;
                break;
            case CODE_TOPIC_HISTORY:
                tableName = "topic_history";
                break;
            case CODE_LOCAL_RECORD:
                tableName = "local_record";
                break;
            default:
                Logger3.log(code);
                break;
        }
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        long id = dbHelper.insert2(tableName, values);
        Uri res = null;
        if (id > 0) {
            res = ContentUris.withAppendedId(uri, id);
        }

        // Observers are notified even when no row was inserted, so a listener may refresh although
        // nothing changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return res;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return 0;
        }

        int code = URI_MATCHER.match(uri);
        String tableName = null;
        switch (code) {
            case CODE_SETTING:
                tableName = "setting";
                break;
            case CODE_DOWNLOAD:
                tableName = "download";
                break;
            case CODE_SEARCH_HISTORY:
                tableName = "search_history";
                break;
            case CODE_FAVORITE:
                tableName = "favorite";
                break;
            case CODE_READ_HISTORY:
                tableName = "read_history";
                break;
            case CODE_AUDIO_DOWNLOAD:
                tableName = AudioDownloadDao.TABLE_NAME;
                break;
            case CODE_TOPIC_HISTORY:
                tableName = "topic_history";
                break;
            case CODE_LOCAL_RECORD:
                tableName = "local_record";
                break;
            default:
                Logger3.log(code);
                break;
        }

        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }
        // Returns the helper's count unchanged. AudioDownloadDao reads any count above 0 as
        // success.
        int res = dbHelper.delete2(tableName, selection, selectionArgs);

        // Notifies on the table Uri that was passed in, so observers registered on that Uri hear
        // about the change.
        getContext().getContentResolver().notifyChange(uri, null);
        return res;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri == null) {
            return 0;
        }

        int code = URI_MATCHER.match(uri);
        String tableName = null;
        switch (code) {
            case CODE_SETTING:
                tableName = "setting";
                break;
            case CODE_DOWNLOAD:
                tableName = "download";
                break;
            case CODE_SEARCH_HISTORY:
                tableName = "search_history";
                break;
            case CODE_FAVORITE:
                tableName = "favorite";
                break;
            case CODE_READ_HISTORY:
                tableName = "read_history";
                break;
            case CODE_AUDIO_DOWNLOAD:
                tableName = AudioDownloadDao.TABLE_NAME;
                break;
            case CODE_TOPIC_HISTORY:
                tableName = "topic_history";
                break;
            case CODE_LOCAL_RECORD:
                tableName = "local_record";
                break;
            default:
                Logger3.log(code);
                break;
        }

        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }
        // As in delete, the selection reaches the helper as given, and observers are notified
        // afterwards even when zero rows changed.
        int res = dbHelper.update2(tableName, values, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return res;
    }

}
