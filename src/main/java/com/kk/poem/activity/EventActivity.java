/*
 * Hosts a WebView event page whose URL comes from the intent and lets the page's JavaScript drive
 * native actions. Page calls arrive on the injected JsInterface, which packs their arguments into
 * Message objects and posts them to EventHandler. The handler is created in onCreate on the main
 * thread and does the finishing, sharing, voice downloads or APK download broadcast there.
 * EventWebViewClient filters resource requests by host against the list loaded from CommonUtils.
 * EventChromeClient turns JavaScript alert and confirm calls into ConfirmDialogs.
 */
package com.kk.poem.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.download.VoiceManager;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.ShareManager.SharePlatform;
import com.kk.poem.view.ConfirmDialog;

import java.util.List;
import java.util.Locale;

public class EventActivity extends BaseActivity {

    /**
     * Intent extra key for the page to load; a missing or empty value makes onCreate finish at
     * once.
     */
    public static final String URL_EXTRA = "url";
    /**
     * Name under which JsInterface is exposed to page scripts, so a page calls it as
     * kkdict.close() or kkdict.share(...).
     */
    private static final String JS_INTERFACE_NAME = "kkdict";
    /**
     * Message codes shared by JsInterface, which sends them, and EventHandler, which receives
     * them. Each code fixes the type of msg.obj: nothing, an Integer platform ordinal, a
     * ShareData, an Integer download type or a String URL.
     */
    private static final int MSG_FINISH = 1;
    private static final int MSG_SHARE = 2;
    private static final int MSG_SHARE_DATA = 3;
    private static final int MSG_DOWNLOAD = 4;
    private static final int MSG_DOWNLOAD_APK = 5;
    private WebView webView;
    private boolean fromSplash;
    private String url;
    private JsInterface jsInterface;
    private EventHandler handler;
    private ShareManager shareManager;
    /**
     * Host patterns whose resources may load; an empty list turns filtering off. The matching
     * rules are in isListedHost.
     */
    private List<String> blockedHosts;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to ShareManager, whatever the request code.
        shareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and removes the
        // activities above it; this activity finishes either way.
        if (fromSplash) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        url = getIntent().getStringExtra(URL_EXTRA);
        fromSplash = getIntent().getBooleanExtra("from_splash", false);
        // Checked before any field is built, so after an empty URL the WebView, handler and share
        // manager stay null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        jsInterface = new JsInterface();
        handler = new EventHandler();
        shareManager = new ShareManager(this);
        webView = (WebView) findViewById(R.id.web_content);
        blockedHosts = CommonUtils.getWebviewWhiteHosts(this);
        // JavaScript must be on for the kkdict bridge to be callable at all.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Registered before loadUrl so the interface is already present for the first page load.
        webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        webView.setWebViewClient(new EventWebViewClient());
        webView.setWebChromeClient(new EventChromeClient());
        webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorLogger.logEvent(this, "event_resume");
        ScreenBrightness.applySavedBrightness(this);
    }

    /**
     * Carrier for the five-argument share call; it is filled on the JavaScript bridge thread and
     * read only by EventHandler on the main thread.
     */
    private class ShareData {
        public SharePlatform platform;
        public String content;
        public String title;
        public String imageUrl;
        public String linkUrl;
    }

    private class EventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FINISH:
                    finish();
                    break;
                case MSG_SHARE: {
                    // msg.obj is the int the page passed, compared against SharePlatform ordinals.
                    // The page must send the ordinal of WEIXIN_CIRCLE, WEIXIN or QQ; any other
                    // value, QZONE or SINA included, is only logged.
                    int mode = (Integer) msg.obj;
                    if (mode == ShareManager.SharePlatform.WEIXIN_CIRCLE.ordinal()) {
                        String title = getString(R.string.share_weixin_circle_title);
                        String content = getString(R.string.share_content_other);
                        // Fixed app texts, a bundled image and the download link are shared; only
                        // the QQ branch uses a different image resource.
                        shareManager.shareWithResource(ShareManager.SharePlatform.WEIXIN_CIRCLE, title,
                                content, R.drawable.share_image, "http://share.example/client/poemdownload");
                    } else if (mode == ShareManager.SharePlatform.WEIXIN.ordinal()) {
                        String title = getString(R.string.app_name);
                        String content = getString(R.string.share_content_friends);
                        shareManager.shareWithResource(ShareManager.SharePlatform.WEIXIN, title,
                                content, R.drawable.share_image, "http://share.example/client/poemdownload");
                    } else if (mode == ShareManager.SharePlatform.QQ.ordinal()) {
                        String title = getString(R.string.app_name);
                        String content = getString(R.string.share_content_friends);
                        shareManager.shareWithResource(ShareManager.SharePlatform.QQ, title,
                                content, R.drawable.share_image_qq, "http://share.example/client/poemdownload");
                    } else {
                        Logger3.logUnexpected();
                    }
                    break;
                }
                case MSG_SHARE_DATA: {
                    ShareData data = (ShareData) msg.obj;
                    SharePlatform platform = data.platform;
                    String shareTitle = data.title;
                    String shareContent = data.content;
                    String imageUrl = data.imageUrl;
                    String linkUrl = data.linkUrl;
                    // WEIXIN_CIRCLE gets the page's title, then its content; WEIXIN, QZONE and QQ
                    // get the two in the opposite argument order.
                    if (platform == ShareManager.SharePlatform.WEIXIN_CIRCLE) {
                        shareManager.shareWebLink(platform, shareTitle, shareContent, imageUrl, linkUrl);
                    } else if (platform == ShareManager.SharePlatform.WEIXIN
                            || platform == ShareManager.SharePlatform.QZONE
                            || platform == ShareManager.SharePlatform.QQ) {
                        shareManager.shareWebLink(platform, shareContent, shareTitle, imageUrl, linkUrl);
                    } else if (platform == ShareManager.SharePlatform.SINA) {
                        // SINA gets an empty title and an empty link: the page title with the
                        // download link appended becomes the text. Any other platform ends here
                        // with no share.
                        shareManager.shareWebLink(platform, "", shareTitle + "http://share.example/client/poemdownload",
                                imageUrl, "");
                    }
                    break;
                }
                case MSG_DOWNLOAD: {
                    // The page's type number goes unchanged to a new VoiceManager.
                    int type = (Integer) msg.obj;
                    VoiceManager manager = new VoiceManager();
                    manager.startVoiceDownload(EventActivity.this, type);
                    break;
                }
                case MSG_DOWNLOAD_APK: {
                    String downloadUrl = (String) msg.obj;
                    // The APK download is requested by broadcast rather than started here, so the
                    // receiver registered for this action does the download. A null URL is still
                    // sent.
                    Intent intent = new Intent("com.kk.poem.action_broadcast_download_file");
                    intent.putExtra("param_download_url", downloadUrl);
                    sendBroadcast(intent);
                    break;
                }
                default:
                    Logger3.logUnhandledMessage(msg.what);
                    break;
            }
        }
    }

    private class JsInterface {

        @JavascriptInterface
        public void close() {
            handler.sendEmptyMessage(MSG_FINISH);
        }

        @JavascriptInterface
        public void share(int platform) {
            Message msg = new Message();
            msg.what = MSG_SHARE;
            msg.obj = platform;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void share(int platform, String content, String title,
                          String imageUrl, String linkUrl) {
            ShareData data = new ShareData();
            // The int is used as an index into SharePlatform.values(); a negative or too large
            // value throws here before any message is posted.
            data.platform = SharePlatform.values()[platform];
            data.title = title;
            data.content = content;
            data.imageUrl = imageUrl;
            data.linkUrl = linkUrl;
            Message msg = new Message();
            msg.what = MSG_SHARE_DATA;
            msg.obj = data;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void startApkDownload(String url) {
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD_APK;
            msg.obj = url;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void startDownload(int type) {
            Message msg = new Message();
            msg.what = MSG_DOWNLOAD;
            msg.obj = type;
            handler.sendMessage(msg);
        }

    }

    private class EventWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = "";
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                host = uri.getHost();
            }
            if (!TextUtils.isEmpty(host)) {
                if (blockedHosts.size() > 0) {
                    // hosts outside the list get an empty response
                    for (String h : blockedHosts) {
                        if (isListedHost(host, h)) {
                            return null;
                        }
                    }
                    return new WebResourceResponse(null, null, null);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Case-insensitive suffix match. A listed ".example.com" accepts "example.com" and
         * "a.example.com". A listed "example.com" accepts "example.com" and "a.example.com" but
         * not "badexample.com", because a dot must come before the suffix. Locale.US keeps
         * lower-casing independent of the device language.
         */
        private boolean isListedHost(String host, String listed) {
            // Empty entries match nothing.
            if (TextUtils.isEmpty(listed)) {
                return false;
            }
            String hostLower = host.toLowerCase(Locale.US);
            String listedLower = listed.toLowerCase(Locale.US);
            if (listedLower.startsWith(".")) {
                return hostLower.endsWith(listedLower) || hostLower.equals(listedLower.substring(1));
            }
            return hostLower.equals(listedLower) || hostLower.endsWith("." + listedLower);
        }

    }

    class EventChromeClient extends WebChromeClient {

        private EventChromeClient() {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (!isFinishing()) {
                ConfirmDialog dialog = new ConfirmDialog(EventActivity.this);
                dialog.setMessage(message);
                dialog.setNegativeButtonVisible(false);
                dialog.setPositiveText(R.string.ok);
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                    }
                });
                // Dismissing with back also confirms, since an alert has only one outcome.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.confirm();
                    }
                });
                dialog.show();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (!isFinishing()) {
                ConfirmDialog dialog = new ConfirmDialog(EventActivity.this);
                dialog.setMessage(message);
                dialog.setNegativeText(R.string.cancel);
                dialog.setPositiveText(R.string.ok);
                // The cancel button gets its own listener class, built with this client, the
                // pending result and the dialog.
                dialog.setNegativeListener(new EventCancelClickListener(this, result, dialog));
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                    }
                });
                // Back-dismissal maps to cancel, so the page's confirm() call returns false.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                dialog.show();
            }
            return true;
        }
    }

}
