package com.kk.poem;

import android.util.Log;

import com.kk.poem.history.cache.PushTokenHolder;
import com.umeng.message.IUmengRegisterCallback;

/**
 * Umeng registration callback; it logs the device token or the failure reason under the
 * PushTag tag, and keeps the token for PushTokenHolder.
 */
class PushRegisterCallback implements IUmengRegisterCallback {
    final PoemApplication app;

    PushRegisterCallback(PoemApplication app0) {
        app = app0;
    }
    @Override
    public void onSuccess(String deviceToken) {
        Log.i("PushTag", "onSuccess UMengPushToken: " + deviceToken);
        PushTokenHolder.setRegistrationId(app.getApplication(), deviceToken);
    }

    @Override
    public void onFailure(String s, String s1) {
        Log.i("PushTag", "onFailure: " + s + ", " + s1);
    }
}
