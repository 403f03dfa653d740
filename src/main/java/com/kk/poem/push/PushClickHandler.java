/*
 * Handles a tap on a push notification that carries a custom action. It lets the base handler run,
 * records the hour the notification was opened, and, when the message has a custom payload, passes
 * that payload to PushNotifier to open a screen.
 */
package com.kk.poem.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class PushClickHandler extends UmengNotificationClickHandler {

    /**
     * 用户开启自定义行为的回调
     *
     * @param context 上下文
     * @param msg     自定义消息体
     *
     */
    @Override
    public void dealWithCustomAction(Context context,  UMessage msg) {
        super.dealWithCustomAction(context, msg);
        PushHelper.recordPushTime(context, "umeng_push_notification_open");

        Log.i(PushHelper.TAG, "dealWithCustomAction: " + msg.message_id + "  Content: " + msg.custom);

        if (!TextUtils.isEmpty(msg.custom)) {
            PushNotifier.openActivityFromPayload(context, msg.custom);
        }
    }

}
