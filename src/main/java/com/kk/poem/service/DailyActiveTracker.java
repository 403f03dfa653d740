/*
 * Logs a daily-active event at most once per local calendar day, keeping the time of the last
 * report in private shared preferences.
 */
package com.kk.poem.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.kk.poem.analytics.ErrorLogger;

import java.util.Calendar;
import java.util.Date;

public class DailyActiveTracker {
    private static final String prefsName = "daily_active";
    private static final String timeKey = "time";
    private static final String defaultEventName = "DailyActive";

    private Context context;
    private String eventName;

    public DailyActiveTracker(Context context) {
        this.context = (context);
        eventName = defaultEventName;
    }

    /**
     * commit writes synchronously, so the new time is stored before the caller logs the event.
     */
    private void saveTime(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(timeKey, System.currentTimeMillis());
        editor.commit();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void checkAndReport() {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        long time = prefs.getLong(timeKey, 0);
        // A stored value of 0 means no report has been made yet, so the first call always reports.
        if (time == 0) {
            saveTime(prefs);
            ErrorLogger.logEvent(context, eventName);
            return;
        }
        // Check if the daily active event needs to be posted.
        Date preDate = new Date(time);
        // Calendar.getInstance uses the default time zone, so the compared fields are local date
        // fields. Example: last report on day 10 and now day 11 of the same month and year; year
        // and month match, 11 > 10, so the time is saved and the event logged.
        Calendar preCalendar = Calendar.getInstance();
        preCalendar.setTime(preDate);
        Date curDate = new Date(System.currentTimeMillis());
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTime(curDate);
        // If the clock reads earlier than the stored time, nothing is reported and the stored time
        // is kept.
        if (System.currentTimeMillis() > time) {
            // A new year has come.
            if (curCalendar.get(Calendar.YEAR) > preCalendar.get(Calendar.YEAR)) {
                saveTime(prefs);
                ErrorLogger.logEvent(context, eventName);
            } else if (curCalendar.get(Calendar.MONTH) > preCalendar.get(Calendar.MONTH)) {
                // A new month has come.
                saveTime(prefs);
                ErrorLogger.logEvent(context, eventName);
            } else if (curCalendar.get(Calendar.DAY_OF_MONTH) > preCalendar.get(Calendar.DAY_OF_MONTH)) {
                // A new day has come.
                saveTime(prefs);
                ErrorLogger.logEvent(context, eventName);
            }
        }
    }
}
