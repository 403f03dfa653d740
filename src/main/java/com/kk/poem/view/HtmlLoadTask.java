/*
 * Loads an HTML string into a DetailContentView's WebView. It first collapses the view to zero
 * height and clears its history and cache, then loads the HTML. 250 ms later
 * ContentHeightResetTask restores wrap_content height, so the view is measured again for the new
 * content.
 */
package com.kk.poem.view;

import android.widget.LinearLayout;

class HtmlLoadTask implements Runnable {
    
    final DetailContentView contentView;
    final String html;

    HtmlLoadTask(DetailContentView v, String h) {
        contentView = v;
        html = h;
    }
    
        @Override
    public void run() {
        LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0);
        contentView.webView.setLayoutParams(wvParams);

        contentView.webView.clearHistory();
        // The true argument makes WebView clear disk-cached files as well as in-memory cache.
        contentView.webView.clearCache(true);
        contentView.webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        // Posted on the container rather than run at once, so the height is restored after the
        // load has had 250 ms to proceed.
        contentView.container.postDelayed(new ContentHeightResetTask(this), 250);
    }

}
