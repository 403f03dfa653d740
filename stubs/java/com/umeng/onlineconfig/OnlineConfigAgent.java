// Stand-in for Umeng online config: updateOnlineConfig fetches the parameters at once from the
// service's host, which the server replacement plays (http://onlineconfig.umeng.example/params);
// a parameter that it has not given is "". When the fetch fails, the last parameters stay.
package com.umeng.onlineconfig;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OnlineConfigAgent {
    private static final String PARAMS_URL = "http://onlineconfig.umeng.example/params";
    private static final OnlineConfigAgent instance = new OnlineConfigAgent();
    private final Map<String, String> params = new HashMap<String, String>();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    public void updateOnlineConfig(Context context) {
        // Fetches on the caller's thread, unlike Umeng, which fetches in the background.
        try (InputStream in = new URL(PARAMS_URL).openStream()) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data");
            params.clear();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, data.getString(key));
            }
        } catch (Exception e) {
        }
    }

    public String getConfigParams(Context context, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }
}
