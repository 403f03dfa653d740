/*
 * Shares to Sina Weibo on behalf of one Activity. The constructor registers a
 * WeiboResponseListener and stores the result of shareApi.a() in weiboInstalled. share and
 * shareBitmap stop with a toast when that is false. Otherwise, if shareApi.b() is true,
 * shareApi.c() picks the request. At least 10351 sends text and image, and a String image is first
 * downloaded by ImageFetchTask on a new thread and returned through WeiboHandler. Lower values
 * send text only. uploadOrAuthorize with WeiboAuthListener posts through weiboClient using a
 * stored or newly obtained token.
 */
package com.kk.poem.app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.t;

public class WeiboShare implements ShareTarget {

    private static final String LOG_TAG = "newshare_";

    /**
     * These four values match the literal codes that ImageFetchTask sends and WeiboHandler
     * switches on.
     */
    private static final int MSG_IMAGE_LOADED = 10010;

    private static final int MSG_IMAGE_FALLBACK = 10011;

    private static final int MSG_UPLOAD_LOADED = 10012;

    private static final int MSG_UPLOAD_FALLBACK = 10013;
    /**
     * 获取图片目的是用来分享
     */
    private static final int FETCH_FOR_SHARE = 1;
    /**
     * 获取图片目的是用来上传
     */
    private static final int FETCH_FOR_UPLOAD = 2;

    /**
     * This is package-visible because WeiboHandler and WeiboRequestListener use it for resources,
     * toasts and analytics.
     */
    Activity activity;

    /** 微博分享接口实例 */
    private com.sina.weibo.sdk.api.share.g shareApi;

    /** 应用名称 */
    private String appName;

    public WeiboShare(Activity activity) {
        this.activity = activity;
        shareApi = t.a(activity, "YOUR_WEIBO_APP_KEY");
        shareApi.a(activity.getIntent(), new WeiboResponseListener(this));
        // The check runs only here. weiboInstalled is never refreshed, so it reflects the state
        // when this object was built.
        if (checkWeiboInstalled()) {
            shareApi.d();
        }
    }

    /**
     * Field initializers run before the constructor body, so this false is set first and then
     * replaced by checkWeiboInstalled's result.
     */
    private boolean weiboInstalled = false;

    /**
     * 检查微博客户端是否安装
     * @return true:已经安装 false:没有安装
     */
    private boolean checkWeiboInstalled() {
        boolean ret = shareApi.a();
        if (ret) {
            weiboInstalled = true;
        } else {
            weiboInstalled = false;
        }
        return weiboInstalled;
    }

    @Override
    public void shareImageUrl(String imageUrl) {

    }

    @Override
    public void shareBitmap(Bitmap bitmap) {
        if (!weiboInstalled) {
            Toast.makeText(activity, R.string.wb_no_install, Toast.LENGTH_LONG).show();
            ErrorLogger.onEvent(activity, "share_sinaweibo_faild");
        } else {
            // When shareApi.b() is false, nothing is sent and no message is shown.
            if (shareApi.b()) {
                int supportApi = shareApi.c();
                // Below 10351, this path tells the user the image is unsupported, whereas share
                // falls back to text.
                if (supportApi >= 10351) {
                    Log.d(LOG_TAG, " supportApi >= 10351");
                    com.sina.weibo.sdk.api.i messageObject = new com.sina.weibo.sdk.api.i();
                    messageObject.b = buildImageObject(bitmap);
                    com.sina.weibo.sdk.api.share.n request = new com.sina.weibo.sdk.api.share.n();
                    request.a = String.valueOf(System.currentTimeMillis());
                    request.c = messageObject;
                    shareApi.a(activity, request);
                } else {
                    Toast.makeText(activity, R.string.wb_not_support_image, Toast.LENGTH_LONG).show();
                }
            }

        }
    }
    
    /**
     * This is chosen when shareApi.c() is below 10351. The text is shareSummary, a space, then
     * shareUrl, without the title.
     */
    private void shareText() {
        com.sina.weibo.sdk.api.h messageObject = new com.sina.weibo.sdk.api.h();
        messageObject.a = buildTextObject(shareSummary + " " + shareUrl);
        com.sina.weibo.sdk.api.share.l request = new com.sina.weibo.sdk.api.share.l();
        request.a = String.valueOf(System.currentTimeMillis());
        request.c = messageObject;
        shareApi.a(activity, request);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // 不需要处理
    }

    /** 分享内容 */
    String shareTitle;

    /**
     * share sets these fields, and WeiboHandler reads them when a download finishes. A second
     * share before the first download returns changes the text of the first.
     */
    String shareSummary;

    String shareUrl;

    /**
     * Kept so uploadOrAuthorize can choose by type between uploading directly and downloading
     * first.
     */
    private Object shareImage;

    @Override
    public void share(String title, String description, Object shareObject, String url) {

        ErrorLogger.onEvent(activity, "share_sinaweibo");
        appName = activity.getString(R.string.app_name);
        shareTitle = title;
        shareSummary = description;
        shareUrl = url;
        shareImage = shareObject;
        if (!weiboInstalled) {
            Toast.makeText(activity, R.string.wb_no_install, Toast.LENGTH_LONG).show();
            ErrorLogger.onEvent(activity, "share_sinaweibo_faild");
        } else {
            dispatchShare(shareObject);
        }
    }

    /**
     * 需要看微博版本
     * @param shareObject bitmap或者url
     * @return 固定返回-1
     */
    private int dispatchShare(Object shareObject) {
        // When shareApi.b() is false, nothing is sent and no message is shown.
        if (shareApi.b()) {
            int supportApi = shareApi.c();
            if (supportApi >= 10351) {
                Log.d(LOG_TAG, " supportApi >= 10351");
                shareMedia(shareObject);
            } else {
                Log.d(LOG_TAG, " supportApi < 10351");
                shareText();
            }
        }
        return -1;
    }

    /**
     * Any object that is not a Bitmap is cast to String and downloaded before sharing.
     */
    private void shareMedia(Object shareObject) {
        if (shareObject instanceof Bitmap) {
            shareBitmapImage(shareObject);
        } else {
            String url = (String) shareObject;
            fetchImage(url, FETCH_FOR_SHARE);
        }
    }

    /**
     * Each call starts a new thread. The result comes back as a message to handler, not as a
     * return value.
     */
    private void fetchImage(String url, int type) {
        new Thread(new ImageFetchTask(this, url, type)).start();
    }

    /**
     * The saved token is loaded only when none is held. If token.a() is true, text and image are
     * posted through a new weiboClient, downloading first when shareImage is not a Bitmap.
     * Otherwise web authorization starts, and its listener calls back into this method.
     */
    private int uploadOrAuthorize() {
        if (token == null) {
            token = TokenStore.loadToken(activity);
            Log.i(LOG_TAG, " mAccessToken == null");
        }
        if (token != null && token.a()) {
            if (shareImage instanceof Bitmap) {
                Log.i(LOG_TAG, " mStatusesAPI.update");
                weiboClient = new com.sina.weibo.sdk.g.e(activity, "YOUR_WEIBO_APP_KEY", token);
                weiboClient.a(shareTitle + " " + shareSummary + " " + shareUrl,
                        (Bitmap) shareImage, null, null, requestListener);
            } else {
                String url = (String) shareImage;
                fetchImage(url, FETCH_FOR_UPLOAD);
            }
        } else {
            Log.i(LOG_TAG, " authorizeWeb");
            com.sina.weibo.sdk.a.a_2 ai = null;
            if (ai == null) {
                ai = new com.sina.weibo.sdk.a.a_2(activity, "YOUR_WEIBO_APP_KEY",
                        "https://api.weibo.com/oauth2/default.html",
                        "statuses_to_me_read");
            }
            com.sina.weibo.sdk.a.a.a_2 mAuthWeb = null;
            if (mAuthWeb == null) {
                mAuthWeb = new com.sina.weibo.sdk.a.a.a_2(activity, ai);
            }
            // On success, WeiboAuthListener stores and saves the new token and reruns
            // uploadOrAuthorize, so authorization leads straight to the upload.
            mAuthWeb.c(new WeiboAuthListener());
        }
        return -1;
    }

    /**
     * This is package-visible for WeiboHandler. An argument that is not a Bitmap gives an
     * ImageObject with no image set.
     */
    final void shareBitmapImage(Object bitmap) {
        com.sina.weibo.sdk.api.i messageObject = new com.sina.weibo.sdk.api.i();
        messageObject.a = buildTextObject(shareSummary + " " + shareUrl);
        messageObject.b = buildImageObject(bitmap);
        com.sina.weibo.sdk.api.share.n request = new com.sina.weibo.sdk.api.share.n();
        request.a = String.valueOf(System.currentTimeMillis());
        request.c = messageObject;
        shareApi.a(activity, request);
    }

    /**
     * 微博上传图片api
     */
    com.sina.weibo.sdk.g.e weiboClient;

    com.sina.weibo.sdk.a.b token;

    /**
     * This takes Object so msg.obj can be passed straight through. Anything that is not a Bitmap
     * leaves the ImageObject without an image.
     */
    private ImageObject buildImageObject(Object bitmap) {
        ImageObject io = new ImageObject();
        if (bitmap instanceof Bitmap) {
            io.b((Bitmap) bitmap);
        }
        return io;
    }

    private TextObject buildTextObject(String text) {
        TextObject txtObject = new TextObject();
        txtObject.n = text;
        return txtObject;
    }

    /**
     * Created in a field initializer, so it binds to the Looper of the thread constructing
     * WeiboShare. ImageFetchTask threads post here, and WeiboHandler's callbacks run on that
     * thread.
     */
    Handler handler = new WeiboHandler(this);

    /**
     * 微博OpenAPI回调接口
     */
    com.sina.weibo.sdk.net.g requestListener = new WeiboRequestListener(this);

    /**
     * As an inner class, this reads and writes the enclosing WeiboShare's token and activity
     * directly.
     */
    class WeiboAuthListener implements com.sina.weibo.sdk.a.c {

        @Override
        public void a(Bundle values) {
            Log.d(LOG_TAG, "AuthListener bundle ==============" + values.toString());
            token = com.sina.weibo.sdk.a.b.a(values);
            // When token.a() is false, the bundle's code value, defaulting to an empty string, is
            // logged and a failure event is recorded. Nothing is saved.
            if (token.a()) {
                TokenStore.saveToken(token, activity);
                uploadOrAuthorize();
            } else {
                String code = values.getString("code", "");
                Log.d(LOG_TAG, "AuthListener onComplete ==============" + code);
                ErrorLogger.onEvent(activity, "share_sinaweibo_faild");
            }
        }

        @Override
        public void a() {

        }

        @Override
        public void a(com.sina.weibo.sdk.f.c arg0) {
            ErrorLogger.onEvent(activity, "share_sinaweibo_faild");
        }

    }

}
