/*
 * For each share request, chooses a handler for the target platform and forwards the title, text,
 * image and link to it. The chosen handler is kept in a field so that the activity result that
 * comes back after a share can be passed to that same handler through onActivityResult. The nested
 * SharePlatform enum names the platforms, maps names to constants and supplies fixed default
 * lists. Each share method supports its own set of platforms, and a platform with no handler
 * clears the field so that nothing is sent. clearShareCache removes the files kept in the share
 * folder under the app cache directory.
 */
package com.kk.poem.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.kk.poem.app.share.QqShareHandler;
import com.kk.poem.app.share.QzoneShareHandler;
import com.kk.poem.app.share.ShareTarget;
import com.kk.poem.app.share.WeChatShare;
import com.kk.poem.app.share.WeChatZoneShare;
import com.kk.poem.app.share.WeiboShare;

import java.io.File;

public class ShareManager {
    public static final String PREFIX = "newshare_";

    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
    public static final String SHARE_APP_ID = "YOUR_SHARE_APP_ID";
    public static final String SINA_SCOPE = "statuses_to_me_read";
    public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    public static final String SHARE_DIR = "shareqqdir/";
    public static final int CONTENT_MAX_LENGTH = 45;
    public static final int THUMB_MAX_SIZE = 32;

    /**
     * Set by the share methods and read by onActivityResult, so results go to whichever handler
     * the most recent share chose.
     */
    private ShareTarget shareHandler;

    private Activity activity;

    public enum SharePlatform {
        GOOGLEPLUS("google+"),
        GENERIC("generic"),
        SMS("sms"),//短信
        EMAIL("email"),//email
        SINA("sina"),//新浪微博
        QZONE("qzone"),//Qzone
        QQ("qq"),//QQ
        RENREN("renren"),//人人网
        WEIXIN("weixin"),//微信
        WEIXIN_CIRCLE("weixin_circle"),//朋友圈
        TENCENT("tencent"),//腾讯微博
        DOUBAN("douban"), FACEBOOK("facebook"), TWITTER("twitter"), LAIWANG("laiwang"), LAIWANG_DYNAMIC("laiwang_dynamic"),
        YIXIN("yixin"), YIXIN_CIRCLE("yixin_circle"), INSTAGRAM("instagram"), PINTEREST("pinterest"), EVERNOTE("evernote"), POCKET("pocket"), LINKEDIN("linkedin"),
        FOURSQUARE("foursquare"), YNOTE("ynote"), WHATSAPP("whatsapp"), LINE("line"), FLICKR("flickr"), TUMBLR("tumblr"), KAKAO("kakao");

        /**
         * The label is what toString returns and what fromName compares against.
         */
        private String label;

        private SharePlatform(String label) {
            this.label = label;
        }

        /**
         * Every constant answers true, false and 0 from these three methods, whatever the
         * platform.
         */
        public boolean isAvailable() {
            return true;
        }

        public boolean requiresLogin() {
            return false;
        }

        public int getThumbImageRes() {
            return 0;
        }

        /**
         * Two aliases are checked first, then each label is compared to name exactly and
         * case-sensitively. For example "wxsession" and "weixin" both give WEIXIN, while "Weixin",
         * null or "" give null.
         */
        public static SharePlatform fromName(String name) {
            SharePlatform platform = null;

            if (!TextUtils.isEmpty(name)) {
                if (name.equals("wxtimeline")) {
                    platform = WEIXIN_CIRCLE;
                    return platform;
                }

                if (name.equals("wxsession")) {
                    platform = WEIXIN;
                    return platform;
                }

                for (SharePlatform p : values()) {
                    String t = p.toString();
                    if (t.trim().equals(name)) {
                        platform = p;
                        break;
                    }
                }
            }

            return platform;
        }

        /**
         * Each call builds a new array, so callers may change it without affecting later calls.
         */
        public static SharePlatform[] defaultPlatforms() {
            SharePlatform[] platforms = new SharePlatform[]{
                    SINA, DOUBAN, QZONE, TENCENT, RENREN,
                    SMS, EMAIL, WEIXIN
            };

            return platforms;
        }

        public static SharePlatform[] fallbackPlatforms() {
            SharePlatform[] platforms = new SharePlatform[]{
                    SINA, DOUBAN, TENCENT, RENREN
            };

            return platforms;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The activity is passed to every handler and used to load resources.
     */
    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    public void clearShareCache(){
        // The path is built by plain concatenation, so AppState.cacheDir has to end with a
        // separator.
        String qqShareDir = AppState.cacheDir + SHARE_DIR;
        File f = new File(qqShareDir);
        if(f.isDirectory()){
            File[] sons = f.listFiles();
            if(sons != null && sons.length > 0){
                for(File son : sons){
                    if(son != null && son.exists()){
                        // Only direct children are removed, and File.delete does not remove a
                        // directory that still holds files.
                        son.delete();
                    }
                }
            }
        }
    }

    /**
     * Must be forwarded from the activity's own onActivityResult; when no handler is set, the
     * result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(shareHandler != null){
            shareHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void shareImage(SharePlatform platform, Bitmap image) {
        // Only SINA can take a bitmap here; every other platform clears the handler and nothing is
        // shared.
        switch (platform) {
            case SINA:
                shareHandler = new WeiboShare(activity);
                break;

            default:
                shareHandler = null;
                break;
        }

        if(shareHandler != null) {
            shareHandler.shareBitmap(image);
        }
    }

    public void shareLocalPicture(SharePlatform platform, String localImagePath){
        switch (platform) {
            case QZONE:
                // QZONE only logs here.
                Logger3.log("shareLocalPicture to QQZone NOT support");
                break;
            case QQ:
                shareHandler = new QqShareHandler(activity);
                break;
            case SINA:
                break;
            case WEIXIN:
                shareHandler = new WeChatShare(activity);
                break;
            case WEIXIN_CIRCLE:
                shareHandler = new WeChatZoneShare(activity);
                break;
            default:
                shareHandler = null;
                break;
        }

        if(shareHandler != null){
            shareHandler.shareImageUrl(localImagePath);
        }
    }

    public void shareWithResource(SharePlatform platform, String title, String content, int imageRes, String webUrl){
        // The resource is decoded into a new bitmap on each call and then shared exactly as
        // shareWithBitmap would share it.
        shareWithBitmap(platform, title, content, BitmapFactory.decodeResource(activity.getResources(), imageRes), webUrl);
    }

    public void shareWithBitmap(SharePlatform platform, String title, String content, Bitmap bitmap, String webUrl){
        // TENCENT returns with no share; any other platform not listed clears the handler and
        // nothing is shared.
        switch (platform) {
            case QZONE:
                shareHandler = new QzoneShareHandler(activity);
                break;
            case QQ:
                shareHandler = new QqShareHandler(activity);
                break;
            case SINA:
                shareHandler = new WeiboShare(activity);
                break;
            case WEIXIN:
                shareHandler = new WeChatShare(activity);
                break;
            case WEIXIN_CIRCLE:
                shareHandler = new WeChatZoneShare(activity);
                break;
            case TENCENT:
                return;

            default:
                shareHandler = null;
                break;
        }

        if(shareHandler != null) {
            shareHandler.share(title, content, bitmap, webUrl);
        }
    }

    public void shareWebLink(SharePlatform platform, String title, String content, String bitmapWebUrl, String webUrl){
        // Same platform choice as shareWithBitmap, but the handler gets an image URL string
        // instead of a decoded bitmap.
        switch (platform) {
            case QZONE:
                shareHandler = new QzoneShareHandler(activity);
                break;
            case QQ:
                shareHandler = new QqShareHandler(activity);
                break;
            case SINA:
                shareHandler = new WeiboShare(activity);
                break;
            case WEIXIN:
                shareHandler = new WeChatShare(activity);
                break;
            case WEIXIN_CIRCLE:
                shareHandler = new WeChatZoneShare(activity);
                break;
            case TENCENT:
                return;

            default:
                shareHandler = null;
                break;
        }

        if(shareHandler != null) {
            shareHandler.share(title, content, bitmapWebUrl, webUrl);
        }
    }
}
