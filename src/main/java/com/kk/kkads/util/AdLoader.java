package com.kk.kkads.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.kk.kkads.ads.AdItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Talks to the ad server: asks for the ads of a position, and sends the results of an ad session.
 * Each request runs on its own thread; its answer reaches the callback on the main thread.
 */
public class AdLoader {
    private static final String ADS_URL = "http://ads.example/ads/list.do";
    private static final String REPORT_URL = "http://ads.example/ads/report.do";

    public interface AdLoadCallback {
        /**
         * @param httpStatus the HTTP status, 0 when the server was not reached
         * @param response   the answer, null when there is none
         */
        void onAdResponse(int httpStatus, AdResponse response);
    }

    /**
     * The ad server's answer. Without items, fillType 1 hands the position to GDT; otherwise error
     * (if any) says why there is no ad.
     */
    public static class AdResponse {
        public String reqId;
        public List<AdItem> items;
        public int fillType;
        public AdError2 error;
    }

    /**
     * A null id is sent as an empty parameter (see encode).
     */
    public static void requestAds(Context context, String appId, String posId, String statisticsId, String channel, AdLoadCallback callback) {
        get(ADS_URL + "?appId=" + encode(appId) + "&posId=" + encode(posId)
                + "&statId=" + encode(statisticsId) + "&channel=" + encode(channel), callback);
    }

    /**
     * Sends the session's ids and its init, start and end results (code and time).
     */
    public static void report(Context context, AdSession session, AdLoadCallback callback) {
        get(REPORT_URL + "?reqId=" + encode(session.reqId) + "&adsId=" + session.adsId
                + result("init", session.initResult) + result("start", session.startResult)
                + result("end", session.getEndResult()), callback);
    }

    /**
     * A phase with no result adds nothing. For example, init code 3 with time 1000 gives
     * "&init=3&initTime=1000".
     */
    private static String result(String name, AdError2 result) {
        if (result == null) {
            return "";
        }
        return "&" + name + "=" + result.code + "&" + name + "Time=" + result.timestamp;
    }

    /**
     * Both a null value and an encoding failure give an empty string instead of an exception.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void get(final String url, final AdLoadCallback callback) {
        // Created on the caller's thread but bound to the main looper, so the callback runs on the
        // main thread whichever thread called.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the connection fails before a status is read, as AdLoadCallback
                // documents.
                int status = 0;
                AdResponse response = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // The limit is 2 s each. A slow connect gives status 0; a slow body after the
                    // status gives 200 with a null response.
                    conn.setConnectTimeout(2000);
                    conn.setReadTimeout(2000);
                    status = conn.getResponseCode();
                    // Only 200 is parsed. Any other status reaches the callback with a null
                    // response.
                    if (status == 200) {
                        response = new Gson().fromJson(read(conn.getInputStream()), AdResponse.class);
                    }
                } catch (Exception e) {
                    // Every failure, bad JSON included, is only logged. The callback still runs
                    // with whatever was gathered.
                    Log.e("ADS", "AdLoader -- get : " + url + " " + e.toString());
                } finally {
                    // Disconnects on every path, including failures.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Without a callback the request is still sent and its answer is dropped.
                if (callback != null) {
                    final int httpStatus = status;
                    final AdResponse answer = response;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAdResponse(httpStatus, answer);
                        }
                    });
                }
            }
        }).start();
    }

    private static String read(InputStream is) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // Closed even when a read throws.
            is.close();
        }
    }
}
