/*
 * Sets the DetailContentView's WebView to full width and wrap_content height when it runs, working
 * on the view directly rather than through a load task.
 */
package com.kk.poem.view;

import android.widget.LinearLayout;

class ContentHeightRunnable implements Runnable {
    
    final DetailContentView contentView;

    ContentHeightRunnable(DetailContentView v) {
        contentView = v;
    }

    @Override
    public void run() {
        LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.webView.setLayoutParams(wvParams);
    }
}
