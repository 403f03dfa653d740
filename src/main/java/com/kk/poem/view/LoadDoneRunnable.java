package com.kk.poem.view;

import android.view.View;

import java.util.Date;

/**
 * 文件名：LoadDoneRunnable.java
 * 功能说明：MultiListView加载完成Runnable
 */
class LoadDoneRunnable implements Runnable {
    
    final MultiListView listView;
    
    LoadDoneRunnable(MultiListView listView) {
        this.listView = listView;
    }

    /**
     * Mirrors RefreshDoneRunnable for the load-more footer, using code 4 for the ResetTask. It is
     * skipped when the footer is already in its normal state.
     */
    @Override
    public void run() {
        if (listView.loadState != MultiListView.LoadState.LV_NORMAL) {
            listView.loadArrowView.setVisibility(View.GONE);
            listView.loadArrowView.clearAnimation();
            listView.loadProgressView.setVisibility(View.GONE);
            listView.loadTipText.setText("\u52a0\u8f7d\u5b8c\u6210");
            listView.loadTimeText.setText("\u6700\u540e\u52a0\u8f7d:"
                    + listView.dateFormat.format(new Date()));
            listView.resetTask = listView.new ResetTask(4);
            listView.resetTask.execute(new Integer[] { Integer.valueOf(4) });
        }
    }
    
}
