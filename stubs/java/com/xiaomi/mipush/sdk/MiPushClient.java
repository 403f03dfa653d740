// Stand-in for Xiaomi MiPush (MiPushClient). registerPush makes a registration id and broadcasts
// the result to the app's PushMessageReceiver; the start or a test delivers messages to it through
// deliverMessage and clickNotification, which the service itself does not have.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.UUID;

public class MiPushClient {
    private static String regId;

    /**
     * appKey is ignored and the result is always a success (code 0), while MiPush can report a
     * failed registration.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        Logger.log("registerPush " + appId + ": " + regId);
        send(context, PushMessageReceiver.KIND_REGISTER, new MiPushCommandMessage("register", 0));
    }

    public static void unregisterPush(Context context) {
        regId = null;
        Logger.log("unregisterPush");
    }

    /** Null until registerPush has run. */
    public static String getRegId(Context context) {
        return regId;
    }

    /**
     * Delivers a message as the service would: a pass-through message to
     * onReceivePassThroughMessage, a notification to onNotificationMessageArrived.
     */
    public static void deliverMessage(Context context, MiPushMessage message, boolean passThrough) {
        send(context, passThrough ? PushMessageReceiver.KIND_PASS_THROUGH : PushMessageReceiver.KIND_ARRIVED,
                message);
    }

    /** Hands a tapped notification to onNotificationMessageClicked, as the service would. */
    public static void clickNotification(Context context, MiPushMessage message) {
        send(context, PushMessageReceiver.KIND_CLICKED, message);
    }

    private static void send(Context context, int kind, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
