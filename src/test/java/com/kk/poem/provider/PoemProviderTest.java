/*
 * The first test goes through eight content URIs. For each it inserts a row whose values carry a
 * nanoTime stamp, reads one column back by _id, deletes the row and checks that it is gone. The
 * second test registers an observer on the favourites URI and checks that an insert and a delete
 * each notify it. It also checks that an unknown path gives null or zero, and that a query on a
 * missing column gives null.
 */
package com.kk.poem.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The content provider (content://com.kk.poem/...) over Poem.db. Poem.db is opened once per
 * JVM, so each row here is the test's own and is deleted again.
 */
@RunWith(RobolectricTestRunner.class)
public class PoemProviderTest {

    @Test
    public void eachPathInsertsQueriesAndDeletes() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The stamp keeps these rows apart from rows of other tests in the same database.
        long stamp = System.nanoTime();
        // LinkedHashMap keeps the URIs in the order listed, so they are exercised in that order.
        Map<Uri, ContentValues> rows = new LinkedHashMap<>();
        rows.put(PoemProvider.SETTING_URI, values("sdcard_path", "/test/" + stamp, "text_size", 2));
        rows.put(PoemProvider.DOWNLOAD_URI, values("resource_name", "test_" + stamp, "service_version", 3));
        rows.put(PoemProvider.SEARCH_HISTORY_URI, values("search_string", "月" + stamp, "search_type", "poem"));
        rows.put(PoemProvider.FAVORITE_URI, values("poem_id", stamp, "time", 1));
        rows.put(PoemProvider.READ_HISTORY_URI, values("poem_id", stamp, "time", 2));
        rows.put(PoemProvider.AUDIO_DOWNLOAD_URI, values("poem_id", stamp, "download_time", "2024-03-10"));
        rows.put(PoemProvider.TOPIC_HISTORY_URI, values("topic_id", "t" + stamp, "article_id", "a1"));
        rows.put(PoemProvider.LOCAL_RECORD_URI, values("poemId", stamp, "local_file", "/r/" + stamp + ".mp3"));

        for (Map.Entry<Uri, ContentValues> row : rows.entrySet()) {
            Uri uri = row.getKey();
            Uri inserted = resolver.insert(uri, row.getValue());
            assertNotNull(uri.toString(), inserted);
            // parseId reads the number at the end of the returned URI, which is the new row's id.
            String[] id = {String.valueOf(ContentUris.parseId(inserted))};

            // ContentValues does not promise a key order, so whichever key comes first is checked;
            // either one is a value the test put.
            String column = row.getValue().keySet().iterator().next();
            try (Cursor cursor = resolver.query(uri, new String[] {column}, "_id=?", id, null)) {
                assertEquals(uri.toString(), 1, cursor.getCount());
                cursor.moveToFirst();
                // getAsString turns a number into text, as cursor.getString does, so a stamp of
                // type long compares equal as text.
                assertEquals(row.getValue().getAsString(column), cursor.getString(0));
            }
            // Deleting by the new id must remove exactly one row.
            assertEquals(1, resolver.delete(uri, "_id=?", id));
            try (Cursor cursor = resolver.query(uri, null, "_id=?", id, null)) {
                assertEquals(0, cursor.getCount());
            }
        }
    }

    @Test
    public void changesReachObservers_unknownPathsAndBadQueriesGiveNothing() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final List<Uri> changed = new ArrayList<>();
        // With descendants off, the observer hears only notifications sent to the favourites URI
        // itself.
        resolver.registerContentObserver(PoemProvider.FAVORITE_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        Uri inserted = resolver.insert(PoemProvider.FAVORITE_URI, values("poem_id", System.nanoTime(), "time", 1));
        resolver.delete(PoemProvider.FAVORITE_URI, "_id=?", new String[] {String.valueOf(ContentUris.parseId(inserted))});
        // One notification for the insert and one for the delete.
        assertEquals(2, changed.size());

        Uri unknown = Uri.parse("content://com.kk.poem/nothing");
        assertNull(resolver.query(unknown, null, null, null, null));
        assertNull(resolver.insert(unknown, values("poem_id", 1, "time", 1)));
        assertEquals(0, resolver.delete(unknown, null, null));
        // A failing query is reported and answers no cursor.
        assertNull(resolver.query(PoemProvider.FAVORITE_URI, new String[] {"no_such_column"}, null, null, null));
    }

    private static ContentValues values(String key1, Object value1, String key2, Object value2) {
        ContentValues values = new ContentValues();
        put(values, key1, value1);
        put(values, key2, value2);
        return values;
    }

    /**
     * A String or a Long is stored as its own type; anything else is cast to Integer, so a
     * nanoTime stamp is stored as a Long and a literal 1 as an Integer.
     */
    private static void put(ContentValues values, String key, Object value) {
        if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else {
            values.put(key, (Integer) value);
        }
    }
}
