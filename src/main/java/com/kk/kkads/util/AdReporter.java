package com.kk.kkads.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the ads' statistics events: the event is the tag (ads_splash, ads_banner, ...), with one
 * attribute.
 */
public class AdReporter {

    /**
     * Each call makes a new map, so every event carries exactly one attribute.
     */
    public static void reportEvent(Context context, String tag, String key, String value) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(key, value);
        MobclickAgent.onEvent(context, tag, attributes);
    }

    /**
     * Same as reportEvent: both names send the same event.
     */
    public static void report(Context context, String tag, String key, String value) {
        reportEvent(context, tag, key, value);
    }
}
