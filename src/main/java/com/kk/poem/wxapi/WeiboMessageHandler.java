package com.kk.poem.wxapi;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Closes WBEntryActivity once a Weibo share response has been handled (message 10010, which
 * WBEntryActivity sends after every response).
 */
class WeiboMessageHandler extends Handler {
    /**
     * Weak, so a message still queued does not keep a finished activity in memory.
     */
    private final WeakReference<WBEntryActivity> activityRef;

    WeiboMessageHandler(WBEntryActivity activity) {
        activityRef = new WeakReference<WBEntryActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        WBEntryActivity activity = activityRef.get();
        // The activity is gone once it has been collected; then the message is ignored.
        if (activity != null && msg.what == 10010) {
            activity.finish();
        }
    }
}
