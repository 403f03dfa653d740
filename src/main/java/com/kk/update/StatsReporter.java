/*
 * Sends analytics events through MobclickAgent under the caller's event id; reportError folds
 * where and what failed into one attribute, while reportEvent sends two separate key-value
 * attributes.
 */
package com.kk.update;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the update library's errors and request results as analytics events.
 */
public class StatsReporter {
  public static void reportError(Context context, String position, String error,
      String eventId, String key) {
    Map<String, String> attributes = new HashMap<String, String>();
    // Position and error are joined with one space, so a single attribute value carries both.
    attributes.put(key, position + " " + error);
    MobclickAgent.onEvent(context, eventId, attributes);
  }

  public static void reportEvent(Context context, String eventId,
      String key1, String value1, String key2, String value2) {
    Map<String, String> attributes = new HashMap<String, String>();
    attributes.put(key1, value1);
    // When key2 equals key1, this put replaces value1 and the event carries only value2.
    attributes.put(key2, value2);
    MobclickAgent.onEvent(context, eventId, attributes);
  }
}
