// Stand-in for Xiaomi MiPush's PushMessageReceiver. The app declares its subclass in the manifest
// for the action RECEIVE_MESSAGE; MiPushClient broadcasts each result and message to it, and
// onReceive hands them to the callbacks below.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive reads only the kind and message extras that MiPushClient's send puts on the broadcast,
 * and casts the message to the type that each kind carries. A register result goes first to
 * onReceiveRegisterResult and then to onCommandResult. A missing or unknown kind (0 by default)
 * reaches no callback.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    public static final String RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_KIND = "kind";
    static final String EXTRA_MESSAGE = "message";
    static final int KIND_REGISTER = 1;
    static final int KIND_ARRIVED = 2;
    static final int KIND_CLICKED = 3;
    static final int KIND_PASS_THROUGH = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        switch (intent.getIntExtra(EXTRA_KIND, 0)) {
            case KIND_REGISTER:
                onReceiveRegisterResult(context, (MiPushCommandMessage) message);
                onCommandResult(context, (MiPushCommandMessage) message);
                break;
            case KIND_ARRIVED:
                onNotificationMessageArrived(context, (MiPushMessage) message);
                break;
            case KIND_CLICKED:
                onNotificationMessageClicked(context, (MiPushMessage) message);
                break;
            case KIND_PASS_THROUGH:
                onReceivePassThroughMessage(context, (MiPushMessage) message);
                break;
            default:
                break;
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
