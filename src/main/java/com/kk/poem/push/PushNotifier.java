/*
 * Turns push payloads, which are JSON objects, into local notifications or activity launches.
 * showUmengNotification and showXiaomiNotification share one path: parseUmengPayload splits the
 * payload into known fields plus an extras Bundle, isEligibleForPush filters by message id,
 * channel and version code, a build method wraps open and cancel broadcasts for the matching
 * receiver in PendingIntents, and postNotification posts the result under one fixed notification
 * id, so a newer push replaces the one shown. openActivityFromPayload instead handles a tapped
 * notification by starting the named activity in this package, with the other payload fields as
 * extras. Parse errors are logged through ErrorLogger and end the flow without showing anything.
 */
package com.kk.poem.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.common.app.util.PackageChecker;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.Holder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that encapsulate the operations related to push notifications
 * Note that each operation provides a quick fail mechanism which means each
 * will be failed if any step returns false thus the caller do not have to
 * check the return value
 **/

public class PushNotifier {
    /**
     * Fixed id passed to NotificationManager.notify; a later notification with the same id
     * replaces the one on screen.
     */
    private static final int NOTIFICATION_ID = 1000;
    /**
     * Payload keys: MessageId, Activity, Title and Content match in any letter case, while Channel
     * and the three version keys must match exactly.
     */
    private static final String KEY_MESSAGE_ID = "MessageId";
    private static final String KEY_ACTIVITY = "Activity";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_CONTENT = "Content";
    private static final String KEY_CHANNEL = "Channel";
    /**
     * VEqual is a comma list of allowed version codes; isEligibleForPush uses VMore as an
     * inclusive upper bound and VLess as an inclusive lower bound.
     */
    private static final String KEY_V_EQUAL = "VEqual";
    private static final String KEY_V_MORE = "VMore";
    private static final String KEY_V_LESS = "VLess";
    /**
     * Every field starts null and the extras Bundle starts empty, so the parser can add unknown
     * keys to it.
     */
    public static void showUmengNotification(Context context, String payload) {
        Holder<String> messageIDHolder = new Holder<String>(null);
        Holder<String> activityHolder = new Holder<String>(null);
        Holder<String> titleHolder = new Holder<String>(null);
        Holder<String> contentHolder = new Holder<String>(null);
        Holder<String> channelHolder = new Holder<String>(null);
        Holder<String> vEqualHolder = new Holder<String>(null);
        Holder<String> vMoreHolder = new Holder<String>(null);
        Holder<String> vLessHolder = new Holder<String>(null);
        Holder<Bundle> extrasHolder = new Holder<Bundle>(new Bundle());
        // Nothing is shown when the payload is not valid JSON.
        if(parseUmengPayload(payload, messageIDHolder, activityHolder, titleHolder, contentHolder,
                channelHolder, vEqualHolder, vMoreHolder, vLessHolder, extrasHolder)){
            // filter by message id, channel and version
            String messageID = messageIDHolder.value;
            String channel = channelHolder.value;
            String vEqual = vEqualHolder.value;
            String vMore = vMoreHolder.value;
            String vLess = vLessHolder.value;
            if (isEligibleForPush(context, messageID, channel, vEqual, vMore, vLess)) {
                buildUmengNotification(context, titleHolder.value, contentHolder.value,
                        activityHolder.value, extrasHolder.value);
            }
        }
    }

    /**
     * Sound is added only when CacheDirProvider.isReceiveVoice is true and vibration only when
     * isReceiveVibrate is true; lights are always requested. Auto-cancel clears the notification
     * on tap, and because it is not ongoing the user can swipe it away, which fires the delete
     * intent.
     */
    private static void postNotification(Context context, String title,
                                         String content, PendingIntent contentIntent, PendingIntent deleteIntent) {
        Uri uri = null;
        if (CacheDirProvider.isReceiveVoice(context)) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131034113");
        }
        // DEFAULT_LIGHTS is always set and DEFAULT_VIBRATE is OR-ed in when enabled, giving both
        // flags when vibration is on.
        int flag = Notification.DEFAULT_LIGHTS;
        if (CacheDirProvider.isReceiveVibrate(context)) {
            flag |= Notification.DEFAULT_VIBRATE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        builder.setDeleteIntent(deleteIntent);
        builder.setDefaults(flag);
        if (uri != null) {
            builder.setSound(uri);
        }
        Notification notice = builder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notice);
    }

    /**
     * An empty title, text or activity drops the push without a notification. The open intent
     * carries the activity class name under EXTRA_CLASS plus every unknown payload key; the cancel
     * intent carries only its action.
     */
    private static void buildUmengNotification(Context context, String title, String text,
                                               String activity, Bundle extras) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text) || TextUtils.isEmpty(activity)) {
            return;
        }

        Intent openIntent = new Intent(context, UMengPushNotificationReceiver.class);
        openIntent.setAction(UMengPushNotificationReceiver.ACTION_OPEN);
        openIntent.putExtra(UMengPushNotificationReceiver.EXTRA_CLASS, activity);
        openIntent.putExtras(extras);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a newer push overwrite the extras of an
        // earlier pending open intent; the open and cancel intents stay separate because their
        // actions differ.
        PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancelIntent = new Intent(context, UMengPushNotificationReceiver.class);
        cancelIntent.setAction(UMengPushNotificationReceiver.ACTION_CANCEL);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        postNotification(context, title, text, openPendingIntent, cancelPendingIntent);
    }

    /**
     * Returns true when a trimmed entry parses to version, e.g. 42 in " 40, 42". An entry that is
     * not a number is logged and ends the scan, so later entries are not checked and the result is
     * false unless a match came earlier.
     */
    private static boolean isVersionListed(int version, String[] parts) {
        boolean result = false;
        for (String version2 : parts) {
            try {
                if (version == Integer.parseInt(version2.trim())) {
                    result = true;
                    break;
                }
            } catch (NumberFormatException e) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                        e.toString());
                break;
            }
        }
        return result;
    }

    /**
     * The checks run in order and any failure returns false: PushHelper.saveShareEntry must return
     * false for the message id, the channel list must be empty or contain this build's channel
     * name, VEqual must be empty or list the installed version code, and that code must lie within
     * VLess..VMore where they are set. For example, version 30 passes with VMore "35" and VLess
     * "20" but fails with VMore "25". saveShareEntry runs first, so it is called even for pushes
     * the later checks reject.
     */
    private static boolean isEligibleForPush(Context context, String messageID, String channel,
                                             String vEqual, String vMore, String vLess) {
        boolean result = false;
        if (!PushHelper.saveShareEntry(context, messageID)) {
            if (TextUtils.isEmpty(channel) || isInList(CommonUtils.getChannelName(context),channel.split(","))) {
                // all the channel is ok or current channel in the list
                int versionCode =
                        PackageChecker
                                .getVersionCode(context, context.getPackageName());
                if (TextUtils.isEmpty(vEqual) || isVersionListed(versionCode, vEqual.split(","))) {
                    // The do-while(false) lets each failed bound check break straight to the
                    // return with result still false.
                    do {
                        if (!TextUtils.isEmpty(vMore)) {
                            try {
                                if (Integer.parseInt(vMore.trim()) < versionCode) {
                                    break;
                                }
                            } catch (NumberFormatException e) {
                                StackTraceElement element = new Throwable().getStackTrace()[0];
                                ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                                        e.toString());
                                // A bound that is not a number rejects the push instead of being
                                // ignored.
                                break;
                            }
                        }

                        // for more check done
                        if (!TextUtils.isEmpty(vLess)) {
                            try {
                                if (Integer.parseInt(vLess.trim()) > versionCode) {
                                    break;
                                }
                            } catch (NumberFormatException e) {
                                StackTraceElement element = new Throwable().getStackTrace()[0];
                                ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                                        e.toString());
                                break;
                            }
                        }
                        result = true;
                    } while(false);
                }
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match of item against each trimmed entry; item must not be null
     * because equals is called on it.
     */
    private static boolean isInList(String item, String[] parts) {
        boolean result = false;
        for (String channelItem : parts) {
            if (item.equals(channelItem.trim())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Sets activityHolder from the Activity key in any letter case and copies every other key into
     * the caller's Intent as a string extra; returns false only for malformed JSON, and fields
     * read before the error stay set.
     */
    private static boolean parseClickPayload(String payload, Holder<String> activityHolder, Holder<Intent> intentHolder) {
        boolean result = true;
        try {
            JSONObject accountJSON = new JSONObject(payload);
            JSONArray names = accountJSON.names();

            // An empty payload has no names, and so no Activity either.
            for (int i = 0; names != null && i < names.length(); i++) {
                String name = names.getString(i);
                String value = accountJSON.getString(name);
                if (name.equalsIgnoreCase(KEY_ACTIVITY)) {
                    activityHolder.value = value;
                    continue;
                } else {
                    intentHolder.value.putExtra(name, value);
                }
            }
        } catch (JSONException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString());
            result = false;
        }

        return result;
    }

    /**
     * Each known key fills one holder and every other key goes into the extras Bundle, which later
     * rides on the open intent. Because Channel and the version keys match only exactly, a key
     * written as "channel" lands in extras and no channel filter is applied.
     */
    private static boolean parseUmengPayload(String payload, Holder<String> messageIDHolder,
                                             Holder<String> activityHolder, Holder<String> titleHolder,
                                             Holder<String> contentHolder, Holder<String> channelHolder,
                                             Holder<String> vEqualHolder, Holder<String> vMoreHolder,
                                             Holder<String> vLessHolder, Holder<Bundle> extrasHolder) {
        boolean result = true;
        try {
            JSONObject accountJSON = new JSONObject(payload);
            JSONArray names = accountJSON.names();

            for (int i = 0; i < names.length(); i++) {
                String name = names.getString(i);
                String value = accountJSON.getString(name);
                if (name.equalsIgnoreCase(KEY_MESSAGE_ID)) {
                    messageIDHolder.value = value;
                } else if (name.equalsIgnoreCase(KEY_ACTIVITY)) {
                    activityHolder.value = value;
                } else if (name.equalsIgnoreCase(KEY_TITLE)) {
                    titleHolder.value = value;
                } else if (name.equalsIgnoreCase(KEY_CONTENT)) {
                    contentHolder.value = value;
                } else if (name.equals(KEY_CHANNEL)) {
                    channelHolder.value = value;
                } else if (name.equals(KEY_V_EQUAL)) {
                    vEqualHolder.value = value;
                } else if (name.equals(KEY_V_MORE)) {
                    vMoreHolder.value = value;
                } else if (name.equals(KEY_V_LESS)) {
                    vLessHolder.value = value;
                } else {
                    extrasHolder.value.putString(name, value);
                }
            }
        } catch (JSONException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.logError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString());
            result = false;
        }

        return result;
    }

    /**
     * Uses the same parser and filter as showUmengNotification; only the build step differs,
     * aiming the notification's broadcasts at XiaomiPushNotificationReceiver.
     */
    public static void showXiaomiNotification(Context context, String payload) {
        Holder<String> messageIDHolder = new Holder<String>(null);
        Holder<String> activityHolder = new Holder<String>(null);
        Holder<String> titleHolder = new Holder<String>(null);
        Holder<String> contentHolder = new Holder<String>(null);
        Holder<String> channelHolder = new Holder<String>(null);
        Holder<String> vEqualHolder = new Holder<String>(null);
        Holder<String> vMoreHolder = new Holder<String>(null);
        Holder<String> vLessHolder = new Holder<String>(null);
        Holder<Bundle> extrasHolder = new Holder<Bundle>(new Bundle());
        if(parseUmengPayload(payload, messageIDHolder, activityHolder, titleHolder, contentHolder,
                channelHolder, vEqualHolder, vMoreHolder, vLessHolder, extrasHolder)){
            // filter by message id, channel and version
            String messageID = messageIDHolder.value;
            String channel = channelHolder.value;
            String vEqual = vEqualHolder.value;
            String vMore = vMoreHolder.value;
            String vLess = vLessHolder.value;
            if (isEligibleForPush(context, messageID, channel, vEqual, vMore, vLess)) {
                buildXiaomiNotification(context, titleHolder.value, contentHolder.value,
                        activityHolder.value, extrasHolder.value);
            }
        }
    }

    /**
     * Same as buildUmengNotification, but with the action and extra constants of the Xiaomi
     * receiver.
     */
    private static void buildXiaomiNotification(Context context, String title, String text,
                                               String activity, Bundle extras) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text) || TextUtils.isEmpty(activity)) {
            return;
        }

        Intent openIntent = new Intent(context, XiaomiPushNotificationReceiver.class);
        openIntent.setAction(XiaomiPushNotificationReceiver.ACTION_OPEN);
        openIntent.putExtra(XiaomiPushNotificationReceiver.EXTRA_CLASS, activity);
        openIntent.putExtras(extras);
        PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancelIntent = new Intent(context, XiaomiPushNotificationReceiver.class);
        cancelIntent.setAction(XiaomiPushNotificationReceiver.ACTION_CANCEL);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        postNotification(context, title, text, openPendingIntent, cancelPendingIntent);
    }
    /**
     * Starts the activity only when the payload parses and names one. The class name is resolved
     * inside this app's package, and FLAG_ACTIVITY_NEW_TASK is needed when context is not an
     * Activity.
     */
    public static void openActivityFromPayload(Context context, String payload) {
        Holder<String> activityHolder = new Holder<String>(null);
        Holder<Intent> intentHolder = new Holder<Intent>(new Intent());
        if (parseClickPayload(payload, activityHolder, intentHolder)
                && !TextUtils.isEmpty(activityHolder.value)) {
            // Copies the parsed extras into a fresh Intent before the component is set.
            Intent intent = new Intent(intentHolder.value);
            intent.setComponent(new ComponentName(context.getPackageName(), activityHolder.value));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
