/*
 * Shares to QQ through the Tencent SDK on behalf of one Activity. The constructor creates the
 * Tencent instance and a QqResultHandler. share and shareImageUrl fill a Bundle of SDK keys and
 * pass it to shareToQq, which attaches a new QqListener. That listener's callbacks post result
 * codes back to resultHandler for a toast and an analytics event. The hosting Activity must
 * forward its onActivityResult through handleActivityResult so the SDK can deliver those
 * callbacks.
 */
package com.kk.poem.app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class QqShareHandler implements ShareTarget{
    // 应用分配的appid
    private final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private Activity activity;

    Tencent tencent;

    /**
     * 分享结果回调
     */
    QqResultHandler resultHandler;

    public QqShareHandler(Activity activity) {
        this.activity = activity;
        tencent = Tencent.createInstance(QQ_APP_ID, this.activity);
        resultHandler = new QqResultHandler(this.activity);
    }

    @Override
    public void shareBitmap(Bitmap bitmap) {

    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void shareImageUrl(String imageUrl) {
        // QQ分享
        final Bundle params = new Bundle();
        // The imageUrl argument goes under imageLocalUrl unchanged, with no download or check
        // here.
        params.putInt("req_type", 5);
        String filePath = imageUrl;
        params.putString("imageLocalUrl", filePath);
        params.putString("appName", this.activity.getString(R.string.app_name));
        shareToQq(activity, params);
    }

    /**
     * A new QqListener is made for each share, and each one reports to the same resultHandler.
     */
    private void shareToQq(final Activity activity, final Bundle params) {
        tencent.shareToQQ(activity, params, new QqListener(this));
    }

    @Override
    public void share(String title, String description, Object shareObject, String url) {

        ErrorLogger.onEvent(activity, "share_qq");
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // Unlike shareImageUrl, this request carries a title, a summary and a targetUrl link
        // besides the image.
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        params.putString("appName", this.activity.getString(R.string.app_name));
        // A Bitmap is first written as a PNG file, because the Bundle passes images only as a path
        // or an address. Any other non-null shareObject must be a String, or the cast below throws
        // ClassCastException.
        if (shareObject instanceof Bitmap) {
            String saveDir = AppState.cacheDir + "shareqqdir/";
            String filePath = null;
            File saveDirFile = new File(saveDir);
            // mkdir creates only the last directory, so the directory named by AppState.cacheDir
            // must already exist.
            if (!saveDirFile.exists()) {
                saveDirFile.mkdir();
            }
            // A random UUID name, such as cacheDir + "shareqqdir/" + uuid + ".png", gives each
            // share its own file. Files from earlier shares stay in the folder.
            filePath = saveDir + UUID.randomUUID().toString()+".png";
            CommonUtils.saveBitmapAsPng((Bitmap) shareObject, filePath);
            if (TextUtils.isEmpty(filePath)) {
                resultHandler.sendEmptyMessage(0);
                return;
            }
            params.putString("imageLocalUrl", filePath);
        } else {
            params.putString("imageUrl", (String)shareObject);
        }
        shareToQq(activity, params);
    }

    static class QqResultHandler extends Handler {

        /**
         * A weak reference lets the Activity be collected while a result is pending. Messages that
         * arrive after that are ignored entirely.
         */
        private final WeakReference<Activity> activityRef;

        QqResultHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    // The codes match ShareTarget's RESULT_FAILED, RESULT_SUCCESS and
                    // RESULT_CANCEL. Any other code only reaches super.handleMessage.
                    if (msg.what == 0) { // 失败
                        Toast.makeText(activity,
                                R.string.share_faild, Toast.LENGTH_SHORT).show();
                        ErrorLogger.onEvent(activity, "share_qq_faild");
                    }
                    if (msg.what == 1) { // 成功
                        Toast.makeText(activity,
                                R.string.share_success, Toast.LENGTH_SHORT).show();
                        ErrorLogger.onEvent(activity, "share_qq_success");
                    }

                    if (msg.what == 2) { // 取消
                        Toast.makeText(activity,
                                R.string.share_cancel, Toast.LENGTH_SHORT).show();
                        ErrorLogger.onEvent(activity, "share_qq_cancel");
                    }
                    super.handleMessage(msg);
                }
            }
        }

    }
}
