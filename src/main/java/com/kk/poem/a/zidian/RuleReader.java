/*
 * Loads replacement rules stored as JSON in row 1 of the rule table and parses them into
 * condition/replacement pairs. readRules fetches the data column and, when its blob holds at least
 * one 16-byte block, replaces the raw string with the aesDecode result before handing it to
 * parseRules.
 */
package com.kk.poem.a.zidian;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.kkads.util.CipherUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RuleReader {
    
    public static List<String[]> readRules(SQLiteDatabase db) {
        List<String[]> rules = new ArrayList<String[]>();
        Cursor cursor = null;
        try {
            String[] columns = new String[]{DATA_COLUMN};
            // Only the row with _id 1 is read; any other rows are ignored.
            cursor = db.query(RULE_TABLE, columns, ID_COLUMN + "=1", null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int col = cursor.getColumnIndex(DATA_COLUMN);
                // The plain string value stays as the fallback when the blob is shorter than 16
                // bytes.
                String data = cursor.getString(col);
                byte[] bytes = cursor.getBlob(col);
                if (bytes != null) {
                    // only whole 16-byte blocks are decoded
                    int size = 16 * (bytes.length / 16);
                    if (size >= 16)
                        data = CipherUtil.aesDecode(bytes, size);
                }
                // A null decode result leaves rules as the empty list.
                if (data != null) {
                    rules = parseRules(data);
                }
            }
        } catch (Exception ex) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Empty list, never null, when the row is absent, the data is null or an exception was
        // caught.
        return rules;
    }
    
    /**
     * Each array element must have string keys "c" and "r", stored as {c, r}; for example,
     * [{"c":"x","r":"y"}] gives the single pair {"x","y"}.
     */
    private static List<String[]> parseRules(String json) {
        List<String[]> rules = new ArrayList<String[]>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                int size = array.length();
                for(int i = 0; i < size; i++) {
                    JSONObject rule = array.getJSONObject(i);
                    String conditions = rule.getString("c");
                    String replaces = rule.getString("r");
                    rules.add(new String[] {conditions, replaces});
                }
            } catch (JSONException ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(), ex.toString());
            }
        }
        return rules;
    }

    private static final String RULE_TABLE = "rule";
    private static final String ID_COLUMN = BaseColumns._ID;
    private static final String DATA_COLUMN = "data";
}
