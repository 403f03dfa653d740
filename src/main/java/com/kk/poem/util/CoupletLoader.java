/*
 * Loads a JSON asset into a list of Couplet records. The asset is read whole into a byte buffer
 * and parsed as one JSON object. Each entry of the array under "spring_festival" has its "top",
 * "left" and "right" strings copied into a new Couplet. Read and parse errors are only printed, so
 * the caller gets whatever entries were built before the failure.
 */
package com.kk.poem.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoupletLoader {
    private static final String TAG = "SpringCoupletUtil";
    private static String ARRAY_KEY = "spring_festival";
    private static String TOP_KEY = "top";
    private static String LEFT_KEY = "left";
    private static String RIGHT_KEY = "right";

    public static List<Couplet> loadCouplets(Context context, String filePath) {
        ArrayList<Couplet> couplets = new ArrayList<Couplet>();

        try {
            InputStream is = context.getResources().getAssets().open(filePath);
            if (is != null) {
                // The buffer is sized once from available(), and the loop below stops when it is
                // full, so no more than that many bytes are decoded.
                byte[] bytes = new byte[is.available()];
                int len = 0;
                int count = 0;
                // each chunk goes after the previous one until the buffer is full
                while (count < bytes.length && (len = is.read(bytes, count, bytes.length - count)) != -1) {
                    count += len;
                }
                is.close();
                // This String constructor decodes with the platform default charset.
                String jsonString = new String(bytes, 0, count);
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray array = jsonObject.getJSONArray(ARRAY_KEY);
                final int size = array.length();
                for (int i = 0; i < size; ++i) {
                    JSONObject object = array.getJSONObject(i);
                    String top, left, right;
                    // getString throws JSONException when a key is missing, which ends the loop;
                    // couplets already added stay in the returned list.
                    top = object.getString(TOP_KEY);
                    left = object.getString(LEFT_KEY);
                    right = object.getString(RIGHT_KEY);
                    Couplet couplet = new Couplet();
                    couplet.top = top;
                    couplet.left = left;
                    couplet.right = right;
                    couplets.add(couplet);
                }
            }
        } catch (IOException e) {
            // Errors are only printed; the method returns the list built so far, empty if nothing
            // parsed, and never returns null.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return couplets;

    }

    /**
     * Plain holder for one entry's three strings, filled field by field by loadCouplets.
     */
    public static class Couplet {
        public String top;
        public String left;
        public String right;
    }

}
