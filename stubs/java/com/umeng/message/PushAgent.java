// Stand-in for Umeng push (PushAgent). register hands back a device token at once; messages reach
// the registered handlers when the start or a test delivers them through deliverMessage or
// clickNotification, which the service itself does not have.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private String registrationId = "";
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;
    /** How notification messages sound and vibrate: 1 on, 2 off, 0 as the server says (on). */
    int playSound;
    int playVibrate;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setAppkeyAndSecret(String appkey, String secret) {
    }

    public void setMessageChannel(String channel) {
    }

    /** 1 plays the sound, 2 does not. */
    public void setNotificationPlaySound(int mode) {
        playSound = mode;
    }

    /** 1 vibrates, 2 does not. */
    public void setNotificationPlayVibrate(int mode) {
        playVibrate = mode;
    }

    public void onAppStart() {
    }

    /**
     * Never calls onFailure, unlike Umeng, which calls it when registration with its server fails.
     */
    public void register(IUmengRegisterCallback callback) {
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(registrationId);
    }

    /** Empty until register has run. */
    public String getRegistrationId() {
        return registrationId;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /**
     * Delivers a message as the service would: a notification to the message handler's
     * dealWithNotificationMessage, any other message to its dealWithCustomMessage.
     */
    public static void deliverMessage(Context context, UMessage msg, boolean notification) {
        UmengMessageHandler handler = instance == null ? null : instance.messageHandler;
        if (handler == null) {
            return;
        }
        if (notification) {
            handler.dealWithNotificationMessage(context, msg);
        } else {
            handler.dealWithCustomMessage(context, msg);
        }
    }

    /** Hands a tapped notification to the click handler, as the service would. */
    public static void clickNotification(Context context, UMessage msg) {
        if (instance != null && instance.clickHandler != null) {
            instance.clickHandler.dealWithCustomAction(context, msg);
        }
    }
}
