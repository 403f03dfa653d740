/*
 * Receives push messages from the Umeng SDK. A custom message is parsed from JSON into
 * PushMessageRet. Forum messages (type 1) become app broadcasts chosen by subtype, while any other
 * type, or a payload that fails to parse, is shown as a notification through PushNotifier. A plain
 * notification message is forwarded to the base handler only when forum reception is on and the
 * device is not MIUI 5 or later. Each callback records the hour it arrived under its own key.
 */
package com.kk.poem.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.PushMessageRet;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.CommonUtils;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Calendar;

public class PushMessageHandler extends UmengMessageHandler {

    /**
     * Uses the same format as PushHelper.recordPushTime: the month is made one-based and fields
     * are not zero-padded.
     */
    private void recordPushTime(Context context, String key){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String timeString = String.format("%d-%d-%d %d:00:00", year, month, day, hour);
        ErrorLogger.record(context, key, "push_time_key",  timeString);
    }


    /**
     * 自定义消息的回调方法
     *
     * @param context 上下文
     * @param msg     自定义消息体
     */
    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        super.dealWithCustomMessage(context, msg);
        PushHelper.recordPushTime(context, "umeng_push_custom_arrive");
        Log.i(PushHelper.TAG, "dealWithCustomMessage  Content: " + msg.custom);

        if(!TextUtils.isEmpty(msg.custom)) {

            Gson parser = new Gson();
            PushMessageRet message = null;
            // Gson reports malformed JSON as JsonParseException or a subclass of it, so a bad
            // payload leaves message null and falls through to the notification branch below.
            try {
                message = parser.fromJson(msg.custom, PushMessageRet.class);
            } catch (JsonParseException e) {
                Log.w(PushHelper.TAG, "dealWithCustomMessage parse failed", e);
            }
            if (message != null) {
                // Within type 1, a subtype not listed below, for example 0 or 9, produces neither
                // a broadcast nor a notification.
                if (message.getType() == 1) { //论坛消息
                    if (message.getSubType() == 1 || message.getSubType() == 2 ||
                            message.getSubType() == 4 || message.getSubType() == 5 ||
                            message.getSubType() == 6 || message.getSubType() == 7 ||
                            message.getSubType() == 8) { // 论坛消息
                        Intent intent = new Intent("com.kk.poem.action.broadcast_bbs_new_message");
                        context.sendBroadcast(intent);
                    } else if (message.getSubType() == 3) { // 论坛授权
                        Intent intent = new Intent("com.kk.poem.action.broadcast_bbs_user_with_authority");
                        context.sendBroadcast(intent);
                    } else if (message.getSubType() == -3) { // 取消论坛授权
                        Intent intent = new Intent("com.kk.poem.action.broadcast_bbs_user_without_authority");
                        context.sendBroadcast(intent);
                    }
                } else {
                    PushNotifier.showUmengNotification(context, msg.custom);
                }
            } else {
                PushNotifier.showUmengNotification(context, msg.custom);
            }
        }
    }

    /**
     * 接收到通知时的回调
     */
    @Override
    public void dealWithNotificationMessage(Context context, UMessage uMessage) {
        Log.i(PushHelper.TAG, "dealWithNotificationMessage");
        recordPushTime(context, "umeng_push_notification_time");
        boolean isBBSOn = CacheDirProvider.isReceiveBbs(context);
        boolean isMiuiOs = CommonUtils.isMiui5OrLater();
        // Both conditions must hold. With forum reception off, or on MIUI 5 or later, the base
        // handler is never called for the message.
        if(isBBSOn && !isMiuiOs)
            super.dealWithNotificationMessage(context, uMessage);
    }

}
