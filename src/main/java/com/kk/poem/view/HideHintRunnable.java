package com.kk.poem.view;

import android.view.View;

/**
 * 文件名：HideHintRunnable.java
 * 功能说明：MultiListView隐藏提示文字Runnable
 */
class HideHintRunnable implements Runnable {

    /**
     * Hides the list's footer view when it runs.
     */
    final MultiListView listView;
    
    HideHintRunnable(MultiListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        listView.footerView.setVisibility(View.GONE);
    }
    
}
