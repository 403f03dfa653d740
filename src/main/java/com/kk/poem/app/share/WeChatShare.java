/*
 * Shares a web page or a local image to a WeChat chat session through the WeChat SDK. share()
 * stores the title, description and link and checks that WeChat is installed. It then either sends
 * at once with a given Bitmap or starts a WeChatBitmapFetcher thread for an image URL. The fetcher
 * posts back to ShareHandler, which calls shareWebpage with the stored fields. shareImageUrl
 * builds an image message from a file path with a downsampled thumbnail, while shareBitmap and
 * handleActivityResult do nothing.
 */
package com.kk.poem.app.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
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

public class WeChatShare implements ShareTarget {
    /**
     * Holds the owner weakly, so a message still queued after the share object is dropped is
     * ignored instead of keeping it alive. The no-argument Handler constructor binds it to the
     * Looper of the thread that constructed WeChatShare, which is where shareWebpage then runs.
     */
    static class ShareHandler extends Handler {
        private WeakReference<WeChatShare> owner;

        public ShareHandler(WeChatShare share) {
            owner = new WeakReference<WeChatShare>(share);
        }

        @Override
        public void handleMessage(Message msg) {
            WeChatShare share = owner.get();
            if (share == null) {
                return;
            }
            switch (msg.what) {
                case MSG_BITMAP_READY:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    share.shareWebpage(bitmap);
                    break;
                // The fetcher attaches the bundled fallback image on a download or decode failure,
                // so only a message without a Bitmap, from an unparsable URL, ends in the failure
                // toast.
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
    ShareHandler handler;

    private String title;
    private String description;
    private String webpageUrl;

    private static final int MSG_BITMAP_READY = 10010;
    private static final int MSG_BITMAP_FAILED = 10011;

    private static final int TIMELINE_SUPPORT_VERSION = 0x21020001;

    private IWXAPI api;

    /**
     * Returns the largest power of two not above the smaller of the two shrink ratios, so the
     * decoded image stays at least as large as the request on one side. Example: 1000x600 with
     * 150x150 gives ratios 6.67 and 4.0, so r = 4.0; base goes 1, 2, 4 and stops because 8 > 4,
     * giving a 250x150 decode. Ratios below 2, including those from the -1 sizes BitmapFactory
     * reports for an undecodable file, give 1.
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

    public WeChatShare(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        handler = new ShareHandler(this);
    }

    /**
     * Appends the current millisecond time to the label, so "x" at 12345 gives "x12345"; a null
     * label yields just the digits.
     */
    private String createTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    /**
     * Runs either directly from share() or later from ShareHandler, so it reads the title,
     * description and webpageUrl that share() last stored. A second share() call made before a
     * fetch returns changes what this sends.
     */
    private void shareWebpage(Bitmap bitmap) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = CommonUtils.compressBitmapUnderKb(bitmap, 32.0F, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId(context.getString(R.string.share_weixin));
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private void fetchBitmapAndShare(String url) {
        new Thread(new WeChatBitmapFetcher(this, url)).start();
    }

    @Override
    public void shareBitmap(Bitmap bitmap) {
        //empty
    }

    @Override
    public void shareImageUrl(String path) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, context.getString(R.string.wx_no_install),
                    Toast.LENGTH_LONG).show();
            ErrorLogger.logEvent(context, "share_wxfriend_faild");
        } else {
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(path);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass with inJustDecodeBounds only fills outWidth and outHeight without
            // allocating pixels, so the sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int s = calculateInSampleSize(options.outWidth, options.outHeight, 150, 150);
            options.inSampleSize = s;
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(path, options);

            msg.title = context.getString(R.string.app_name);
            msg.thumbData = CommonUtils.compressBitmapUnderKb(bmp, 32.0F, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransactionId(context.getString(R.string.share_weixin));
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    @Override
    public void share(String title, String description, Object bitmap, String url) {
        ErrorLogger.logEvent(context, "share_wxfriend");
        this.title = title;
        this.description = description;
        // These are stored before the install check because the asynchronous path reads them
        // later, in shareWebpage.
        this.webpageUrl = url;

        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, context.getString(R.string.wx_no_install),
                    Toast.LENGTH_LONG).show();
            ErrorLogger.logEvent(context, "share_wxfriend_faild");
        } else {
            if (bitmap instanceof Bitmap) {
                shareWebpage((Bitmap) bitmap);
            } else {
                // Any argument that is not a Bitmap is treated as an image URL string; other types
                // fail this cast.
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
