/*
 * Restores the content WebView's height to wrap_content at full width; HtmlLoadTask posts it 250
 * ms after loading new HTML at zero height.
 */
package com.kk.poem.view;

import android.widget.LinearLayout;

class ContentHeightResetTask implements Runnable {
    
    final HtmlLoadTask task;

    ContentHeightResetTask(HtmlLoadTask t) {
        task = t;
    }

    @Override
    public void run() {
        LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        task.contentView.webView.setLayoutParams(wvParams);
    }
}
