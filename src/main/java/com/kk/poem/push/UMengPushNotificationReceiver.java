/*
 * Handles the broadcasts fired by the open and cancel PendingIntents that PushNotifier attaches to
 * UMeng notifications. Every broadcast records a push time. An open also records an open time and
 * launches the activity named in EXTRA_CLASS with the broadcast's extras, while a cancel records a
 * dismissal.
 */
package com.kk.poem.push;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.kk.poem.analytics.ErrorLogger;

public class UMengPushNotificationReceiver extends BroadcastReceiver {
    /**
     * These actions must match the ones set in PushNotifier.buildUmengNotification; any other
     * action only gets the general time record.
     */
    public static final String ACTION_OPEN = "com.kk.poem.push.action_umeng_notification_open";
    public static final String ACTION_CANCEL = "com.kk.poem.push.action_umeng_notification_cancel";
    public static final String EXTRA_CLASS = "param_class";
    @Override
    public void onReceive(Context context, Intent passedIntent) {
        String action = passedIntent.getAction();
        Log.i("PushTag", "Action: " + passedIntent.getAction());
        PushHelper.recordPushTime(context, "umeng_push_custom_time");
        if (action.equals(ACTION_OPEN)) {
            PushHelper.recordPushTime(context, "umeng_push_custom_open");

            String clazzName = passedIntent.getStringExtra(EXTRA_CLASS);
            // The extras passed on include EXTRA_CLASS itself alongside the payload's unknown
            // keys.
            Bundle extras = passedIntent.getExtras();
            Intent startIntent = new Intent();
            startIntent.setClassName(context, clazzName);
            startIntent.putExtras(extras);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A missing activity is logged instead of crashing the receiver.
            try {
                context.startActivity(startIntent);
            } catch (ActivityNotFoundException e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                        e.toString());
            }
        } else if (action.equals(ACTION_CANCEL)) {
            PushHelper.recordPushTime(context, "umeng_push_custom_cancel");
        }
    }
}
