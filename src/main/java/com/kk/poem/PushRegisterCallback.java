package com.kk.poem;

import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;

/**
 * Umeng registration callback; it only logs the device token or the failure reason under the
 * PushTag tag.
 */
class PushRegisterCallback implements IUmengRegisterCallback {
    final PoemApplication app;

    PushRegisterCallback(PoemApplication app0) {
        app = app0;
    }
    @Override
    public void onSuccess(String deviceToken) {
        Log.i("PushTag", "onSuccess UMengPushToken: " + deviceToken);
    }

    @Override
    public void onFailure(String s, String s1) {
        Log.i("PushTag", "onFailure: " + s + ", " + s1);
    }
}
