/*
 * Receives ImageFetchTask's result messages and finishes the Weibo share on this handler's thread.
 * 10010 and 10011 pass the downloaded Bitmap or the bundled share_image drawable to
 * owner.shareBitmapImage. 10012 and 10013 build a com.sina.weibo.sdk.g.e from owner.token and call
 * its a method with text, an image and owner.requestListener. The text comes from fields that
 * WeiboShare.share sets before any fetch starts.
 */
package com.kk.poem.app.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.kk.poem.R;

class WeiboHandler extends Handler {

    final WeiboShare owner;

    /**
     * WeiboShare creates this in a field initializer, so the no-argument Handler constructor binds
     * it to the Looper of the thread that constructs WeiboShare.
     */
    WeiboHandler(WeiboShare owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10010: // 分享用的图片已下载
                owner.shareBitmapImage(msg.obj);
                break;
            case 10011: // 分享用的图片下载失败，改用默认图片

                // A failed download does not stop the share; the app's own image is used instead.
                owner.shareBitmapImage(BitmapFactory.decodeResource(
                        owner.activity.getResources(), R.drawable.share_image));
                break;

            case 10012: // 上传用的图片已下载
                Log.d("newshare_", "upload GET_BITMAP_API_SUCCESS");
                // weiboClient is replaced on every upload message, so the client built for the
                // latest message is the one kept in owner.
                owner.weiboClient = new com.sina.weibo.sdk.g.e(owner.activity, "YOUR_WEIBO_APP_KEY", owner.token);
                owner.weiboClient.a(owner.shareSummary + " " + owner.shareUrl,
                        (Bitmap) msg.obj, null, null, owner.requestListener);
                break;

            case 10013: // 上传用的图片下载失败，改用默认图片
                Log.d("newshare_", "upload GET_BITMAP_API_SUCCESS");
                owner.weiboClient = new com.sina.weibo.sdk.g.e(owner.activity, "YOUR_WEIBO_APP_KEY", owner.token);
                owner.weiboClient.a(owner.shareTitle + " " + owner.shareSummary + " "
                                + owner.shareUrl,
                        BitmapFactory.decodeResource(
                                owner.activity.getResources(), R.drawable.share_image), null, null,
                        owner.requestListener);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

}
