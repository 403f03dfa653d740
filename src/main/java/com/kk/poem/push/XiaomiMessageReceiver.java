/*
 * Receives callbacks from the Xiaomi push SDK and maps them onto the app's push handling. Register
 * and command results are only logged, while notification arrivals, clicks and pass-through
 * messages also record a time through PushHelper. The content of a clicked SDK notification is
 * opened through PushNotifier.openActivityFromPayload. The content of a pass-through message
 * becomes a local notification through PushNotifier.showXiaomiNotification, and taps on that
 * notification reach XiaomiPushNotificationReceiver.
 */
package com.kk.poem.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XiaomiMessageReceiver extends PushMessageReceiver{
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);
        Log.i("PushTag", "onReceiveRegisterResult: " + miPushCommandMessage.getCommand() + "  Result: " + miPushCommandMessage.getResultCode());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
        Log.i("PushTag", "onCommandResult: " + miPushCommandMessage.getCommand() + "  Result: " + miPushCommandMessage.getResultCode());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        PushHelper.recordPushTime(context, "xiaomi_push_notification_time");
        Log.i("PushTag", "onNotificationMessageArrived: " + miPushMessage.getMessageId());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        PushHelper.recordPushTime(context, "xiaomi_push_notification_open");
        Log.i("PushTag", "onNotificationMessageClicked: " + miPushMessage.getMessageId() + "  Content: " + miPushMessage.getContent());
        // Empty content is skipped; content that is not JSON fails in the parser and is logged
        // there.
        String payload = miPushMessage.getContent();
        if (!TextUtils.isEmpty(payload)) {
            PushNotifier.openActivityFromPayload(context, payload);
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        PushHelper.recordPushTime(context, "xiaomi_push_pass_through_arrive");
        Log.i("PushTag", "onReceivePassThroughMessage: " + miPushMessage.getMessageId() +
                "  Content: " + miPushMessage.getContent());
        // Pass-through payloads go through the same eligibility filter as UMeng payloads before
        // anything is shown.
        String payload = miPushMessage.getContent();
        if (!TextUtils.isEmpty(payload)) {
            PushNotifier.showXiaomiNotification(context, payload);
        }
    }
}
