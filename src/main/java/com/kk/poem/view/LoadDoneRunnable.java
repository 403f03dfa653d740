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
     * Mirrors RefreshDoneRunnable for the load-more footer, using code 4 for the PullBackTask. It is
     * skipped when the footer is already in its normal state.
     */
    @Override
    public void run() {
        if (listView.footerState != MultiListView.FooterState.LV_NORMAL) {
            listView.footArrowImage.setVisibility(View.GONE);
            listView.footArrowImage.clearAnimation();
            listView.footProgressBar.setVisibility(View.GONE);
            listView.footTipsText.setText("\u52a0\u8f7d\u5b8c\u6210");
            listView.footLastUpdatedText.setText("\u6700\u540e\u52a0\u8f7d:"
                    + listView.dateFormat.format(new Date()));
            listView.scrollTask = listView.new PullBackTask(4);
            listView.scrollTask.execute(new Integer[] { Integer.valueOf(4) });
        }
    }
    
}
