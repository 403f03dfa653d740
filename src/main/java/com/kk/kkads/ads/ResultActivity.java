/*
 * Full-screen in-app browser. onCreate reads a URL from the launching intent's extras under the
 * key "url" and finishes at once if it is empty. Otherwise it builds a WebView with JavaScript,
 * DOM storage, database and cache settings, loads the page and makes the WebView the whole content
 * view. Page alert and confirm calls become native dialogs through the inner chrome client, and
 * back blanks the page after the default handling.
 */
package com.kk.kkads.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ResultActivity extends Activity {
    /**
     * Key callers use for the page to open; onCreate reads the same literal "url".
     */
    public static final String EXTRA_URL = "url";
    private WebView webView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (webView!=null){
            webView.loadUrl("about:blank");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any content view so the WebView fills the window without a title bar.
        setTheme(android.R.style.Theme_NoTitleBar);

        Intent   intent  = getIntent();
        Bundle   bundle  = intent.getExtras();
        String   target  = bundle.getString("url");

        // Covers a missing extra and an empty one alike; the activity closes without creating a
        // WebView, so webView stays null and onBackPressed skips its reset.
        if (TextUtils.isEmpty(target)) {
            finish();
        }
        else {
            webView = new WebView(this);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);//大数据缓存
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
            settings.setSaveFormData(true);
            settings.setDatabaseEnabled(true);
            settings.setAppCacheEnabled(true);

            // Wide viewport together with overview mode scales the page to the screen width; zoom
            // is turned off below.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setLoadsImagesAutomatically(true);


            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setDisplayZoomControls(false);

            // Pages are fetched from the network rather than from the cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setWebViewClient(new PageClient());
            webView.setWebChromeClient(new JsChromeClient());

            webView.loadUrl(target);

            setContentView(webView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Turns page alert() and confirm() calls into AlertDialogs owned by this activity; both
     * handlers return true, so the WebView waits for the JsResult and shows no dialog of its own.
     */
    class JsChromeClient extends WebChromeClient
    {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if(!ResultActivity.this.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                // The script's message becomes the dialog title; the positive button confirms and
                // the negative one cancels the result.
                builder.setTitle(message)
                        .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                // Dismissing by back or an outside touch also cancels, so the script gets an
                // answer even when no button is pressed.
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                alert.show();
            }

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if(!ResultActivity.this.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
                builder.setTitle(message)
                        .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                alert.show();
            }
            return true;
        }
    }

    /**
     * Setting any WebViewClient keeps link navigation inside this WebView instead of passing URLs
     * to another app; onPageFinished only defers to the default.
     */
    private class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
