/*
 * Wraps a WebView in a container so HTML detail text can be loaded, blanked, shown or hidden.
 * After each page finishes, the view polls the load-check listener every 100 ms. Polling stops
 * when the listener reports loaded, when there is no listener, or when the poll cap is reached.
 * Resetting or changing the font size first blanks the page and collapses the web view to zero
 * height. The rest is left to tasks posted on the container 250 ms later.
 */
package com.kk.poem.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kk.poem.R;
import com.kk.poem.util.Logger3;

public class DetailContentView extends FrameLayout implements View.OnTouchListener {
    public static final int HIDE_CONTENT = 1;
    public static final int SHOW_CONTENT = 2;
    WebView webView;
    LinearLayout container;
    private Context context;
    
    /**
     * Set to true when empty content is loaded; nothing here sets it back to false.
     */
    private boolean contentEmpty;
    
    private LoadCompletionPoller pollRunnable;
    private int pollCount;
    private OnLoadCheckListener loadFinishedListener;
    private static final int POLL_DELAY_MS = 100;
    /**
     * Caps polling at 1000 runs 100 ms apart, about 100 seconds in all.
     */
    private static final int MAX_POLL_COUNT = 1000;

    private class PageFinishedClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pollForLoad();
        }
    }

    private class LoadCompletionPoller implements Runnable {
        @Override
        public void run() {
            // A missing listener ends the chain just as a loaded result does; otherwise another
            // poll is scheduled.
            if (loadFinishedListener != null && !loadFinishedListener.isLoaded(DetailContentView.this)) {
                pollForLoad();
            }
        }
    }

    public static interface OnLoadCheckListener {
        boolean isLoaded(DetailContentView detailContentView);
    }

    public DetailContentView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DetailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.detail_content, this, true);
        webView = (WebView) findViewById(R.id.web_content);
        container = (LinearLayout) findViewById(R.id.web_content_container);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Pages load with JavaScript off and with caching turned off.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new PageFinishedClient());
        pollRunnable = new LoadCompletionPoller();
        pollCount = 0;
    }

    // Keeps asking the listener until it reports the page as loaded, up to MAX_POLL_COUNT times.
    private void pollForLoad() {
        // pollCount is set to 0 only in initViews, so the cap counts polls over the whole life of
        // the view, across every page load.
        ++pollCount;
        if (pollCount <= MAX_POLL_COUNT) {
            webView.postDelayed(pollRunnable, POLL_DELAY_MS);
        }
    }
    
    public boolean isContentEmpty() {
        return contentEmpty;
    }
    
    public void resetContent() {
        webView.clearHistory();
        webView.clearCache(true);
        // Loading empty data with a null base URL clears the previous page before the height is
        // collapsed.
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        // Height 0 collapses the web view inside the container until the task posted below runs
        // 250 ms later.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        container.postDelayed(new ContentHeightRunnable(this), 250);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch for any view this listener is attached to.
        return true;
    }

    public void setOnWebViewLoadFinishedListener(OnLoadCheckListener listener) {
        this.loadFinishedListener = listener;
    }

    public void setShow(int state) {
        switch (state) {
            case SHOW_CONTENT:
                container.setVisibility(View.VISIBLE);
                break;
            case HIDE_CONTENT:
                // GONE removes the container from layout so it takes no space, unlike INVISIBLE.
                container.setVisibility(View.GONE);
                break;
            default:
                // Any value other than the two constants is only logged.
                Logger3.logUnhandledValue(state);
                break;
        }
    }

    public void setWebContent(String contenString) {
        if (TextUtils.isEmpty(contenString)) {
            contentEmpty = true;
        }
        // Loaded even when empty, so an empty string still replaces the previous page.
        webView.loadDataWithBaseURL(null, contenString, "text/html", "UTF-8", null);
    }

    public void setWebContentOfFontSizeChange(String contenString) {
        if (TextUtils.isEmpty(contenString)) {
            contentEmpty = true;
        }
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The new content is not loaded here; it goes to the task that runs 250 ms after the page
        // is blanked.
        container.postDelayed(new HtmlLoadTask(this, contenString), 250);
    }
}
