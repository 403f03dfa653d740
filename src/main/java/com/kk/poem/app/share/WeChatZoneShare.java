/*
 * Shares a web page or a local image to the WeChat timeline scene through the WeChat SDK,
 * following the same flow as the chat-session sharer. share() stores the title, description and
 * link. It then requires WeChat to be installed and its getWXAppSupportAPI() value to be at least
 * TIMELINE_SUPPORT_VERSION. Past both checks, it sends with a given Bitmap or starts a
 * ZoneBitmapFetcher thread whose result reaches ZoneHandler and then shareWebpage. shareImageUrl
 * applies the same two checks before sending a file image with a downsampled thumbnail.
 */
package com.kk.poem.app.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.CommonUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

public class WeChatZoneShare implements ShareTarget {

    /**
     * Keeps the owner through a weak reference, so a late message after the share object is gone
     * is dropped. Being created with the no-argument constructor, it handles messages on the
     * Looper of the thread that built WeChatZoneShare.
     */
    static class ZoneHandler extends Handler {
        private WeakReference<WeChatZoneShare> owner;

        public ZoneHandler(WeChatZoneShare share) {
            owner = new WeakReference<WeChatZoneShare>(share);
        }

        @Override
        public void handleMessage(Message msg) {
            WeChatZoneShare share = owner.get();
            if (share == null) {
                return;
            }
            switch (msg.what) {
                case MSG_BITMAP_READY:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    share.shareWebpage(bitmap);
                    break;
                // ZoneBitmapFetcher attaches the bundled fallback drawable on a download or decode
                // failure, so the toast appears only for a message carrying no Bitmap.
                case MSG_BITMAP_FAILED:
                    if (msg.obj != null && msg.obj instanceof Bitmap) {
                        share.shareWebpage((Bitmap) msg.obj);
                    } else {
                        share.showToast(R.string.share_faild);
                    }
                    break;
            }
        }
    }

    Context context;
    ZoneHandler handler;

    private String title;
    private String description;
    private String webpageUrl;

    private static final int MSG_BITMAP_READY = 10010;
    private static final int MSG_BITMAP_FAILED = 10011;

    /**
     * This is the minimum value of getWXAppSupportAPI() that share() and shareImageUrl() accept; a
     * lower value ends in the wx_version_low toast and a failure event.
     */
    private static final int TIMELINE_SUPPORT_VERSION = 0x21020001;

    private IWXAPI api;

    /**
     * Picks the largest power of two not above min(width/reqWidth, height/reqHeight). Example:
     * 300x900 with 150x150 gives ratios 2.0 and 6.0, so r = 2.0; base goes 1 then 2 and stops
     * because 4 > 2, giving a 150x450 decode. Any ratio under 2 returns 1.
     */
    private int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        double rW = width / (double) reqWidth;
        double rH = height / (double) reqHeight;
        double r = Math.min(rW, rH);
        float base = 1;
        while (base * 2 <= r) {
            base *= 2;
        }

        return (int) base;
    }

    private void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public WeChatZoneShare(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        handler = new ZoneHandler(this);
    }

    /**
     * Label followed by the current millisecond count, such as "y" at 12345 giving "y12345"; a
     * null label gives only the digits.
     */
    private String createTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    /**
     * A null bitmap is only logged and counted as a share failure. Nothing is sent and no toast is
     * shown, unlike a fetch that returns no image.
     */
    private void shareWebpage(Bitmap bitmap) {
        if (bitmap == null) {
            Log.d("newshare_", "sendShareRequest bitmap == null");
            ErrorLogger.logEvent(context, "share_wxzone_faild");
        } else {
            Log.d("newshare_", "sendShareRequest");
            // 初始化一个WXWebpageObject对象
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;

            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            msg.thumbData = CommonUtils.compressBitmapUnderKb(bitmap, 32.0F, true);
            Log.d("newshare_", "msg.thumbData: " + msg.thumbData.length);

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransactionId(context.getString(R.string.share_weixin_circle));
            req.message = msg;
            // WXSceneTimeline is what separates this from the chat-session sharer, which posts
            // with WXSceneSession.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
            Log.d("newshare_", "api.sendReq");
        }
    }

    private void fetchBitmapAndShare(String url) {
        Log.d("newshare_", "fetchBitMap: " + url);
        new Thread(new ZoneBitmapFetcher(this, url)).start();
    }

    @Override
    public void shareBitmap(Bitmap bitmap) {
        //empty
    }

    @Override
    public void shareImageUrl(String path) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, context.getString(R.string.wx_no_install), Toast.LENGTH_LONG).show();
            ErrorLogger.logEvent(context, "share_wxzone_faild");
        } else if (api.getWXAppSupportAPI() < TIMELINE_SUPPORT_VERSION) {
            ErrorLogger.logEvent(context, "share_wxzone_faild");
            Toast.makeText(context, context.getString(R.string.wx_version_low), Toast.LENGTH_LONG).show();
        } else {
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(path);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only decode: it fills outWidth and outHeight without pixels, so inSampleSize
            // can be chosen before the full decode below.
            BitmapFactory.decodeFile(path, options);
            int s = calculateInSampleSize(options.outWidth, options.outHeight, 150, 150);
            options.inSampleSize = s;
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(path, options);

            msg.title = context.getString(R.string.app_name);
            msg.thumbData = CommonUtils.compressBitmapUnderKb(bmp, 32.0F, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransactionId(context.getString(R.string.share_weixin_circle));
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }
    }

    @Override
    public void share(String title, String description, Object bitmap, String url) {
        ErrorLogger.logEvent(context, "share_wxzone");
        this.title = title;
        this.description = description;
        // Stored before the install and version checks because the fetch path reaches shareWebpage
        // later and reads these fields then.
        this.webpageUrl = url;

        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, context.getString(R.string.wx_no_install), Toast.LENGTH_LONG).show();
            ErrorLogger.logEvent(context, "share_wxzone_faild");
        } else if (api.getWXAppSupportAPI() < TIMELINE_SUPPORT_VERSION) {
            ErrorLogger.logEvent(context, "share_wxzone_faild");
            Toast.makeText(context, context.getString(R.string.wx_version_low), Toast.LENGTH_LONG).show();
        } else {
            if (bitmap instanceof Bitmap) {
                shareWebpage((Bitmap) bitmap);
            } else {
                // A non-Bitmap argument is taken as an image URL string; any other type fails this
                // cast.
                String imageUrl = (String) bitmap;
                fetchBitmapAndShare(imageUrl);
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        //empty
    }
}
