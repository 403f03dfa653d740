// Stand-in for Umeng push's message handler, which PushAgent hands arriving messages to. For a
// notification message it shows the message's title and text as the service would, with the sound
// and vibration that the app set on PushAgent.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        PushAgent agent = PushAgent.getInstance(context);
        int defaults = Notification.DEFAULT_LIGHTS;
        if (agent.playSound != 2) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (agent.playVibrate != 2) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(String.valueOf(msg.message_id).hashCode(), notification);
    }
}
