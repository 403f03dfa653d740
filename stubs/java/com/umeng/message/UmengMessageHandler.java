// Stand-in for Umeng push's message handler, which PushAgent hands arriving messages to. The
// service would show a notification in dealWithNotificationMessage; the stand-in shows none.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }
}
