/*
 * Shares a link with an image to Qzone through the Tencent SDK. share fills a Bundle with the
 * title, summary, targetUrl and a one-element imageUrl list. shareToQzone hands that Bundle to the
 * SDK with a new QzoneListener. The listener posts result codes to QzoneResultHandler, which shows
 * a toast and records an analytics event. The hosting Activity must pass its onActivityResult to
 * handleActivityResult for those callbacks to arrive.
 */
package com.kk.poem.app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

public class QzoneShareHandler implements ShareTarget {

    // 应用分配的appid
    private final static String QZONE_APP_ID = "YOUR_QQ_APP_ID";

    private Activity activity;

    private Tencent tencent;

    /**
     * This is package-visible so QzoneListener can post to it. It is built in the constructor, so
     * it binds to the Looper of the thread that constructs this object.
     */
    QzoneResultHandler resultHandler;
    public QzoneShareHandler(Activity activity) {
        this.activity = activity;
        tencent = Tencent.createInstance(QZONE_APP_ID, this.activity);
        resultHandler = new QzoneShareHandler.QzoneResultHandler(this.activity);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void shareImageUrl(String imageUrl) {

    }

    @Override
    public void shareBitmap(Bitmap bitmap) {

    }

    private void shareToQzone(final Bundle params) {
        tencent.shareToQzone(activity, params, new QzoneListener(this));
    }

    @Override
    public void share(String title, String description, Object shareObject, String url) {

        ErrorLogger.onEvent(activity, "share_qqzone");
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        // Qzone takes images as a list under imageUrl, even though exactly one entry is added
        // below.
        ArrayList<String> imgUrl = new ArrayList<>();
        // A Bitmap is saved as a PNG in the same shareqqdir cache folder the QQ handler uses, and
        // its path goes into the list. cacheDir's directory must exist because mkdir makes only
        // one level.
        if (shareObject != null && shareObject instanceof Bitmap) {
            String saveDir = AppState.cacheDir + "shareqqdir/";
            String filePath = null;
            File saveDirFile = new File(saveDir);
            if (!saveDirFile.exists()) {
                saveDirFile.mkdir();
            }
            // A random UUID file name keeps shares from overwriting each other. Saved files are
            // not removed here.
            filePath = saveDir + UUID.randomUUID().toString()+".png";
            CommonUtils.saveBitmapAsPng((Bitmap) shareObject, filePath);
            if (TextUtils.isEmpty(filePath)) {
                resultHandler.sendEmptyMessage(0);
                return;
            }
            imgUrl.add(filePath);
        } else if (shareObject instanceof String) {
            // A String is used as given, whether it is a web address or a local path.
            imgUrl.add((String) shareObject);
        } else {
            // When neither a Bitmap nor an image address is given, the link url is sent as the image.
            imgUrl.add(url);
        }
        params.putStringArrayList("imageUrl", imgUrl);
        shareToQzone(params);
    }

    static class QzoneResultHandler extends Handler {

        private final WeakReference<Activity> activityRef;

        QzoneResultHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unlike QqResultHandler, this calls super.handleMessage first and for every message,
            // even after the Activity has been collected.
            super.handleMessage(msg);
            if (msg != null) {
                Activity activity = activityRef.get();
                // When the Activity is gone, the result is only logged: there is no toast and no
                // analytics event.
                if (activity == null) {
                    Log.d("newshare_", "qq zone share return: " + msg.what);
                } else {
                    Log.d("newshare_", "qq zone share result: " + msg.what);
                    // 0, 1 and 2 are ShareTarget's failed, success and cancel codes. Other values
                    // are logged and otherwise ignored.
                    if (msg.what == 0) { // 失败
                        Toast.makeText(activity,
                                R.string.share_faild, Toast.LENGTH_SHORT).show();
                        ErrorLogger.onEvent(activity, "share_qqzone_faild");
                    } else if (msg.what == 1) { // 成功
                        Toast.makeText(activity,
                                R.string.share_success, Toast.LENGTH_SHORT).show();
                        ErrorLogger.onEvent(activity, "share_qqzone_success");
                    } else if (msg.what == 2) { // 取消
                        Toast.makeText(activity,
                                R.string.share_cancel, Toast.LENGTH_SHORT).show();
                        ErrorLogger.onEvent(activity, "share_qqzone_cancel");
                    }
                }
            }
        }
    }

}
