/*
 * Reads rows of the "poem" SQLite table into PoemRecord objects, and each query picks which
 * columns to fetch through a bit mask of FLAG_ constants. A query method turns the mask into a
 * column list with buildColumns, runs db.query, copies each cursor row through readRecord and
 * closes the cursor in a finally block. readRecord fills only the fields whose column was
 * requested. Most list queries sort by the video column, highest first. queryByFilters builds its
 * WHERE text and its argument array with two helpers that must stay in step. Errors are logged
 * through ErrorLogger and swallowed, so callers get the rows read before the failure, or an empty
 * list.
 */
package com.kk.poem.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.kk.poem.analytics.ErrorLogger;

import java.util.LinkedList;
import java.util.List;

/**
 * Every member is static and works on a database handle passed in by the caller, so this class
 * holds no connection or other state of its own.
 */
public class PoemDao {
    private static final String TABLE_NAME = "poem";

    /**
     * These five names serve both as column names in the query and as keys that readRecord looks
     * up in the column list.
     */
    public static final String SERIES_KEY = "congshu";
    public static final String SOURCE_KEY = "chuchu";
    public static final String SUMMARY_KEY = "zhaiyao";
    public static final String ORIGINAL_KEY = "yuanwen";
    public static final String VOICE_KEY = "voice";

    /* 查询列的位标志 */
    public static final long FLAG_ID = 0x01;//0000 0000 0001
    public static final long FLAG_TITLE = 0x02;//0000 0000 0010
    public static final long FLAG_AUTHOR = 0x04;//0000 0000 0100
    public static final long FLAG_VIDEO = 0x08;//0000 0000 1000
    public static final long FLAG_SUBJECT = 0x10;//0000 0001 0000
    public static final long FLAG_DYNASTY = 0x20;//0000 0000 0010 0000
    public static final long FLAG_COUNTRY = 0x40;//0000 0000 0100 0000
    public static final long FLAG_CATEGORY = 0x80;//   128	0000 0000 1000 0000
    public static final long FLAG_STAGE = 0x100;//     256	0000 0001 0000 0000
    public static final long FLAG_TEXTBOOK = 0x200;//  512	0000 0010 0000 0000

    public static final long FLAG_SERIES = 0x400;//1024
    public static final long FLAG_SOURCE = 0x800;//2048
    public static final long FLAG_SUMMARY = 0x1000;//4096
    public static final long FLAG_ORIGINAL = 0x2000;//8192
    public static final long FLAG_VOICE = 0x4000;

    /**
     * 0xFFFF sets bits 0 to 15. Every flag above lies in bits 0 to 14, so passing FLAG_ALL makes
     * buildColumns return all 15 columns.
     */
    public static final long FLAG_ALL = 0xFFFF;


    /* 数据库 */
    public static final String ID_COLUMN = "_id";
    public static final String TITLE_COLUMN = "mingcheng";
    public static final String AUTHOR_COLUMN = "zuozhe";
    public static final String VIDEO_COLUMN = "shipin";
    public static final String SUBJECT_COLUMN = "ticai";
    public static final String DYNASTY_COLUMN = "chaodai";
    public static final String COUNTRY_COLUMN = "guojia";
    public static final String CATEGORY_COLUMN = "fenlei";
    public static final String STAGE_COLUMN = "jieduan";
    public static final String TEXTBOOK_COLUMN = "keben";

    private static final String TAG = PoemDao.class.getSimpleName();


    /**
     * Plain holder for one row. Fields whose column was not requested keep Java defaults: null for
     * strings, 0 for ints.
     */
    public static class PoemRecord {
        public int id;
        public String title;
        public String author;
        public int video;
        public String subject;
        public String dynasty;
        public String country;
        public String category;
        public String stage;
        public String textbook;

        public String series;
        public String source;
        public String summary;
        public String originalText;
        public int voice;

        /**
         * Never read or set by the query code here; it starts false on every record readRecord
         * builds.
         */
        public boolean marked = false;

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (o instanceof PoemRecord) {
                PoemRecord r = (PoemRecord) o;
                return r.id == this.id;
            }
            return false;
        }
    }

    /**
     * 获取指定栏目下、指定 voice 值的诗歌
     */
    protected static List<PoemRecord> queryBySeriesAndVoice(SQLiteDatabase db, String series, int voice, long flags) {
        // The flags are used as given here, so the id column is fetched only if the caller set
        // FLAG_ID.
        List<String> columns = buildColumns(flags);
        // The series value goes in as a bound argument, while the voice number is appended to the
        // SQL text as a literal.
        String where =
                SERIES_KEY + " LIKE ?";
        where += " AND " + VOICE_KEY + " = " + voice;
        List<PoemRecord> poemRecords = new LinkedList<PoemRecord>();

        Cursor cursor = null;
        try {
            // The pattern "%#" + series + "#%" matches a series entry surrounded by '#'
            // characters. For series "A", the stored value "#A#B#" matches but "#AB#" does not.
            cursor = db.query(TABLE_NAME,
                    columns.toArray(new String[0]),
                    where, new String[]{"%#" + series + "#%"}, null, null,
                    VIDEO_COLUMN + " DESC", null);
            // The count check comes before moveToFirst so that the do-while body never reads from
            // an empty cursor.
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    poemRecords.add(readRecord(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Frame 0 of a new Throwable is this method itself, so the log tag is this file's name
            // plus the line where the Throwable is created, not the line that failed.
            StackTraceElement[] trace = new Throwable().getStackTrace();
            StackTraceElement currentElement = trace[0];
            ErrorLogger.log(currentElement.getFileName() + ":" + currentElement.getLineNumber(), e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // After an exception this holds only the rows added before it, possibly none.
        return poemRecords;
    }

    /**
     * Returns all rows, ordered by video descending. The limit string becomes the LIMIT clause:
     * "20" keeps the first 20, "10,20" skips 10 and keeps 20, and null applies no limit.
     */
    protected static List<PoemRecord> queryAllLimited(SQLiteDatabase db, String limit, long flags) {
        List<String> columns = buildColumns(flags);

        List<PoemRecord> poemRecords = new LinkedList<PoemRecord>();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME,
                    columns.toArray(new String[0]),
                    null, null, null, null,
                    VIDEO_COLUMN + " DESC", limit);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    poemRecords.add(readRecord(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            StackTraceElement currentElement = trace[0];
            ErrorLogger.log(currentElement.getFileName() + ":" + currentElement.getLineNumber(), e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return poemRecords;
    }


    /**
     * 按朝代、作者、分类、栏目、课本筛选查询
     */
    protected static List<PoemRecord> queryByFilters(SQLiteDatabase db, String dynasty, String author, String category, String series,
                                                     String textbook, String limit, long flags) {
        // The where text and whereArgs come from two helpers that test the same five filters in
        // the same order, so each '?' meets its matching argument.
        List<String> columns = buildColumns(flags);
        // When all five filters are empty, where is "" and whereArgs is a zero-length array.
        String where = buildWhere(dynasty, author, category, series, textbook);
        String[] whereArgs = buildWhereArgs(dynasty, author, category, series, textbook);
        List<PoemRecord> poemRecords = new LinkedList<PoemRecord>();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME,
                    columns.toArray(new String[0]),
                    where, whereArgs, null, null,
                    VIDEO_COLUMN + " DESC", limit);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    poemRecords.add(readRecord(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            StackTraceElement currentElement = trace[0];
            ErrorLogger.log(currentElement.getFileName() + ":" + currentElement.getLineNumber(), e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return poemRecords;
    }

    /**
     * 根据 ids 查询
     */
    protected static List<PoemRecord> queryByIds(SQLiteDatabase db, String[] ids, long flags) {
        // FLAG_ID is forced on so that readRecord fills record.id, letting callers tell which
        // requested id each row belongs to.
        flags |= FLAG_ID;
        List<String> columns = buildColumns(flags);
        StringBuffer where = new StringBuffer();
        where.append(ID_COLUMN).append(" in (");
        // Emits one placeholder per id, separated by commas. Three ids give "_id in (?,?,?)", and
        // the ids array itself is the argument list.
        for (int i = 0, len = ids.length; i < len; i++) {
            where.append("?");
            if (i < len - 1) where.append(",");
        }
        where.append(")");

        List<PoemRecord> poemRecords = new LinkedList<PoemRecord>();

        Cursor cursor = null;
        try {
            // No ORDER BY is passed, unlike the other list queries.
            cursor = db.query(TABLE_NAME,
                    columns.toArray(new String[0]),
                    where.toString(), ids, null, null,
                    null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    poemRecords.add(readRecord(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            StackTraceElement currentElement = trace[0];
            ErrorLogger.log(currentElement.getFileName() + ":" + currentElement.getLineNumber(), e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return poemRecords;
    }


    /***************************** 搜索诗歌 Start ****************************/

    protected static List<PoemRecord> queryByOriginalText(SQLiteDatabase db, String key, long flags) {
        // FLAG_ID is forced on so that every search result carries its row id.
        flags |= FLAG_ID;
        List<String> columns = buildColumns(flags);
        // Plain substring match: the key is wrapped as "%key%" below, with no '#' delimiters.
        String where = ORIGINAL_KEY + " LIKE ?";
        List<PoemRecord> poemRecords = new LinkedList<PoemRecord>();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME,
                    columns.toArray(new String[0]),
                    where, new String[]{"%" + key + "%"}, null, null,
                    VIDEO_COLUMN + " DESC", null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    poemRecords.add(readRecord(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            StackTraceElement currentElement = trace[0];
            ErrorLogger.log(currentElement.getFileName() + ":" + currentElement.getLineNumber(), e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return poemRecords;
    }

    /**
     * 在诗歌名、作者以及简介（单字时）或原文中搜索
     */
    protected static List<PoemRecord> searchAll(SQLiteDatabase db, String key, long flags) {
        // The id column is always fetched for search results.
        flags |= FLAG_ID;
        List<String> columns = buildColumns(flags);
        List<PoemRecord> poemRecords = new LinkedList<PoemRecord>();

        // A null or empty key skips the query entirely and returns an empty list.
        if (!TextUtils.isEmpty(key)) {
            String likeKey = " LIKE ? ";
            String likeArg = "%" + key + "%";
            StringBuilder whereBuilder = new StringBuilder();
            whereBuilder.append(TITLE_COLUMN).append(likeKey).append("OR ")
                    .append(AUTHOR_COLUMN).append(likeKey).append("OR ");
            // A one-character key is matched against the summary column; a longer key is matched
            // against the original text instead. The summary and original-text columns are never
            // both searched in one call.
            if (key.length() == 1)
                whereBuilder.append(SUMMARY_KEY).append(likeKey);
            else
                whereBuilder.append(ORIGINAL_KEY).append(likeKey);
            // For key "ab" the text reads: title LIKE ? OR author LIKE ? OR original LIKE ?, with
            // each column given by its constant.
            String where = whereBuilder.toString();

            Cursor cursor = null;
            try {
                cursor = db.query(TABLE_NAME,
                        columns.toArray(new String[0]),
                        where, new String[]{likeArg, likeArg, likeArg}, null, null,
                        VIDEO_COLUMN + " DESC", null);
                if (null != cursor && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        poemRecords.add(readRecord(columns, cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                StackTraceElement[] trace = new Throwable().getStackTrace();
                StackTraceElement currentElement = trace[0];
                ErrorLogger.log(currentElement.getFileName() + ":" + currentElement.getLineNumber(), e.toString());
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return poemRecords;
    }

    /**
     * 按诗歌名查询
     */
    protected static List<PoemRecord> queryByTitle(SQLiteDatabase db, String key, long flags) {
        // Forces the id column into the result, as the other searches do.
        flags |= FLAG_ID;
        List<String> columns = buildColumns(flags);
        // Matches any title containing the key, with the key wrapped as "%key%".
        String where = TITLE_COLUMN + " LIKE ?";
        List<PoemRecord> poemRecords = new LinkedList<PoemRecord>();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME,
                    columns.toArray(new String[0]),
                    where, new String[]{"%" + key + "%"}, null, null,
                    VIDEO_COLUMN + " DESC", null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    poemRecords.add(readRecord(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            StackTraceElement currentElement = trace[0];
            ErrorLogger.log(currentElement.getFileName() + ":" + currentElement.getLineNumber(), e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return poemRecords;
    }

    /**
     * 按作者名查询
     */
    protected static List<PoemRecord> queryByAuthor(SQLiteDatabase db, String key, long flags) {
        // Forces the id column into the result, as the other searches do.
        flags |= FLAG_ID;
        List<String> columns = buildColumns(flags);
        // Matches any author value containing the key, not only exact names.
        String where = AUTHOR_COLUMN + " LIKE ?";
        List<PoemRecord> poemRecords = new LinkedList<PoemRecord>();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME,
                    columns.toArray(new String[0]),
                    where, new String[]{"%" + key + "%"}, null, null,
                    VIDEO_COLUMN + " DESC", null);
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    poemRecords.add(readRecord(columns, cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            StackTraceElement currentElement = trace[0];
            ErrorLogger.log(currentElement.getFileName() + ":" + currentElement.getLineNumber(), e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return poemRecords;
    }
    /***************************** 搜索诗歌 End ****************************/


    protected static PoemRecord queryById(SQLiteDatabase db, int id, long flags) {
        // FLAG_ID is forced on so a found record always carries its id.
        flags |= FLAG_ID;
        List<String> columns = buildColumns(flags);
        // The int id is written straight into the SQL text, so no argument array is needed.
        String where = ID_COLUMN + "=" + id;

        // This blank record is returned when no row matches or the query throws: id 0 and null
        // strings, never null itself.
        PoemRecord record = new PoemRecord();

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME,
                    columns.toArray(new String[0]),
                    where, null, null, null, null);
            // Only the first row is read; any further rows with the same id are ignored.
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                record = readRecord(columns, cursor);
            }
        } catch (Exception e) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            StackTraceElement currentElement = trace[0];
            ErrorLogger.log(currentElement.getFileName() + ":" + currentElement.getLineNumber(), e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return record;
    }

    /**
     * The columns list must be the one passed to db.query. A field is read only when its name is
     * in that list, because getColumnIndex would not find a column that was not selected.
     */
    private static PoemRecord readRecord(List<String> columns, Cursor cursor) {
        PoemRecord poemRecord = new PoemRecord();
        // Each contains() call walks the linked list, so reading one row costs at most 15 scans of
        // at most 15 names.
        if (columns.contains(ID_COLUMN))
            poemRecord.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        if (columns.contains(TITLE_COLUMN))
            poemRecord.title = cursor.getString(cursor.getColumnIndex(TITLE_COLUMN));
        if (columns.contains(AUTHOR_COLUMN))
            poemRecord.author = cursor.getString(cursor.getColumnIndex(AUTHOR_COLUMN));
        if (columns.contains(VIDEO_COLUMN))
            poemRecord.video = cursor.getInt(cursor.getColumnIndex(VIDEO_COLUMN));
        if (columns.contains(SUBJECT_COLUMN))
            poemRecord.subject = cursor.getString(cursor.getColumnIndex(SUBJECT_COLUMN));
        if (columns.contains(DYNASTY_COLUMN))
            poemRecord.dynasty = cursor.getString(cursor.getColumnIndex(DYNASTY_COLUMN));
        if (columns.contains(COUNTRY_COLUMN))
            poemRecord.country = cursor.getString(cursor.getColumnIndex(COUNTRY_COLUMN));
        if (columns.contains(CATEGORY_COLUMN))
            poemRecord.category = cursor.getString(cursor.getColumnIndex(CATEGORY_COLUMN));
        if (columns.contains(STAGE_COLUMN))
            poemRecord.stage = cursor.getString(cursor.getColumnIndex(STAGE_COLUMN));
        if (columns.contains(TEXTBOOK_COLUMN))
            poemRecord.textbook = cursor.getString(cursor.getColumnIndex(TEXTBOOK_COLUMN));

        // These five use the *_KEY names, which double as column names in the table.
        if (columns.contains(SERIES_KEY))
            poemRecord.series = cursor.getString(cursor.getColumnIndex(SERIES_KEY));
        if (columns.contains(SOURCE_KEY))
            poemRecord.source = cursor.getString(cursor.getColumnIndex(SOURCE_KEY));
        if (columns.contains(SUMMARY_KEY))
            poemRecord.summary = cursor.getString(cursor.getColumnIndex(SUMMARY_KEY));
        if (columns.contains(ORIGINAL_KEY))
            poemRecord.originalText = cursor.getString(cursor.getColumnIndex(ORIGINAL_KEY));
        // voice is read as an int, like id and video; every other column is read as a string.
        if (columns.contains(VOICE_KEY))
            poemRecord.voice = cursor.getInt(cursor.getColumnIndex(VOICE_KEY));

        return poemRecord;
    }

    /**
     * Adds one condition per non-empty filter, in the fixed order dynasty, author, category,
     * series, textbook, joined with " AND ". Null and "" both count as empty through
     * TextUtils.isEmpty.
     */
    private static String buildWhere(String dynasty, String author, String category, String series, String textbook) {
        String where = "";
        // The first condition assigns rather than appends, because where is still empty at this
        // point.
        if (!TextUtils.isEmpty(dynasty)) {
            where = DYNASTY_COLUMN + " = ?";
        }
        if (!TextUtils.isEmpty(author)) {
            // " AND " goes in only when an earlier condition already exists. With just author and
            // textbook set, the result is "zuozhe = ? AND keben = ?".
            if (!TextUtils.isEmpty(where)) {
                where += " AND ";
            }
            where += AUTHOR_COLUMN + " = ?";
        }
        // Category and series use LIKE, so they match entries inside a '#'-delimited list;
        // dynasty, author and textbook must match exactly.
        if (!TextUtils.isEmpty(category)) {
            if (!TextUtils.isEmpty(where)) {
                where += " AND ";
            }
            where += CATEGORY_COLUMN + " LIKE ?";
        }
        if (!TextUtils.isEmpty(series)) {
            if (!TextUtils.isEmpty(where)) {
                where += " AND ";
            }
            where += SERIES_KEY + " LIKE ?";
        }
        if (!TextUtils.isEmpty(textbook)) {
            if (!TextUtils.isEmpty(where)) {
                where += " AND ";
            }
            where += TEXTBOOK_COLUMN + " = ?";
        }
        return where;
    }

    /**
     * Must skip exactly the filters buildWhere skips and keep its order. Otherwise the arguments
     * shift against the placeholders, and a filter would be compared with another filter's value.
     */
    private static String[] buildWhereArgs(String dynasty, String author, String category, String series, String textbook) {
        List<String> args = new LinkedList<String>();
        if (!TextUtils.isEmpty(dynasty))
            args.add(dynasty);
        if (!TextUtils.isEmpty(author))
            args.add(author);
        // The '#' wrapping matches the delimited-list form used in queryBySeriesAndVoice. Category
        // "X" becomes "%#X#%".
        if (!TextUtils.isEmpty(category))
            args.add("%#" + category + "#%");
        if (!TextUtils.isEmpty(series))
            args.add("%#" + series + "#%");
        if (!TextUtils.isEmpty(textbook))
            args.add(textbook);
        // Returns an empty array when no filter is set, matching the empty where from buildWhere.
        return args.toArray(new String[0]);
    }

    /**
     * Maps each set bit to its column name, in flag order. For example, flags 0x07 (FLAG_ID |
     * FLAG_TITLE | FLAG_AUTHOR) give [_id, mingcheng, zuozhe].
     */
    private static List<String> buildColumns(long flags) {
        List<String> columns = new LinkedList<String>();
        // Bits with no flag defined here are ignored, so FLAG_ALL's top bit adds no column. A mask
        // of 0 yields an empty list.
        if ((FLAG_ID & flags) != 0)
            columns.add(ID_COLUMN);
        if ((FLAG_TITLE & flags) != 0)
            columns.add(TITLE_COLUMN);
        if ((FLAG_AUTHOR & flags) != 0)
            columns.add(AUTHOR_COLUMN);
        if ((FLAG_VIDEO & flags) != 0)
            columns.add(VIDEO_COLUMN);
        if ((FLAG_SUBJECT & flags) != 0)
            columns.add(SUBJECT_COLUMN);
        if ((FLAG_DYNASTY & flags) != 0)
            columns.add(DYNASTY_COLUMN);
        if ((FLAG_COUNTRY & flags) != 0)
            columns.add(COUNTRY_COLUMN);
        if ((FLAG_CATEGORY & flags) != 0)
            columns.add(CATEGORY_COLUMN);
        if ((FLAG_STAGE & flags) != 0)
            columns.add(STAGE_COLUMN);
        if ((FLAG_TEXTBOOK & flags) != 0)
            columns.add(TEXTBOOK_COLUMN);

        // The last five flags map to the *_KEY names rather than *_COLUMN constants.
        if ((FLAG_SERIES & flags) != 0)
            columns.add(SERIES_KEY);
        if ((FLAG_SOURCE & flags) != 0)
            columns.add(SOURCE_KEY);
        if ((FLAG_SUMMARY & flags) != 0)
            columns.add(SUMMARY_KEY);
        if ((FLAG_ORIGINAL & flags) != 0)
            columns.add(ORIGINAL_KEY);
        if ((FLAG_VOICE & flags) != 0)
            columns.add(VOICE_KEY);

        return columns;
    }
}
