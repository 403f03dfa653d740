package com.kk.poem.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.kk.poem.util.Logger3;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics facade over MobclickAgent. Three kinds of report reach it under several names:
 * an error (location "File.java:line" and message, usually e.toString()), a counter event
 * (context and event id) and an event with one attribute (context, event id, key and value).
 * Event ids and keys are listed in EventKeys.
 */
public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    /** Set by init; error reports made before it are only written to logcat in debug. */
    private static Context context;

    /**
     * Keeps the Application, not an activity, so the static field holds nothing shorter-lived.
     */
    public static void init(Application application) {
        context = application;
    }

    /**
     * Call from each activity's onResume, paired with onPause in its onPause.
     */
    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onActivityResumed(Context context) {
        onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onActivityPaused(Context context) {
        onPause(context);
    }

    // errors: (location, message)

    public static void log(String location, String message) {
        if (Logger3.isDebug()) {
            Log.e(TAG, location + " " + message);
        }
        if (context != null) {
            // Example: location "Foo.java:12" and message "x" are sent as "Foo.java:12 x".
            MobclickAgent.reportError(context, location + " " + message);
        }
    }

    public static void logError(String location, String message) {
        log(location, message);
    }

    public static void report(String location, String message) {
        log(location, message);
    }

    public static void reportError(String location, String message) {
        log(location, message);
    }

    /**
     * Despite the name this goes to the error path; the counter event is logEvent(Context,
     * String).
     */
    public static void logEvent(String location, String message) {
        log(location, message);
    }

    // counter events: (context, event id)

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void logEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    /**
     * With a Context first, log counts an event; log(String, String) reports an error.
     */
    public static void log(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void recordEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void logPageView(Context context, String eventId) {
        onEvent(context, eventId);
    }

    // events with one attribute: (context, event id, key, value)

    public static void record(Context context, String eventId, String key, String value) {
        // A one-entry map: each call sends a single attribute.
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(key, value);
        MobclickAgent.onEvent(context, eventId, attributes);
    }

    public static void report(Context context, String eventId, String key, String value) {
        record(context, eventId, key, value);
    }

    public static void log(Context context, String eventId, String key, String value) {
        record(context, eventId, key, value);
    }

    /**
     * Records an attribute event like the others here; it does not report an error.
     */
    public static void logError(Context context, String eventId, String key, String value) {
        record(context, eventId, key, value);
    }

    public static void logEventWithParams(Context context, String eventId, String key, String value) {
        record(context, eventId, key, value);
    }
}
