// Stand-in for the Weibo SDK's StatusesAPI (obfuscated e). An upload (a = upload) keeps its text
// in api.share.t.lastRequest and answers at once as Weibo does on success, with the new status as
// JSON; api.share.t.nextErrCode makes it a failure.
package com.sina.weibo.sdk.g;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.share.t;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class e {

    public e(Context context, String appKey, com.sina.weibo.sdk.a.b accessToken) {
    }

    public void a(String content, Bitmap image, String lat, String lon, com.sina.weibo.sdk.net.g listener) {
        t.lastRequest = content;
        if (t.takeErrCode() != 0) {
            listener.a(new com.sina.weibo.sdk.f.c("upload failed"));
        } else {
            String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
            listener.a("{\"created_at\":\"" + createdAt + "\",\"id\":1,\"text\":" + JSONObject.quote(content) + "}");
        }
    }
}
