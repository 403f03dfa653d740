package com.kk.poem.view;

import android.view.View;

import java.util.Date;

/**
 * 文件名：RefreshDoneRunnable.java
 * 功能说明：MultiListView刷新完成Runnable
 */
class RefreshDoneRunnable implements Runnable {
    
    final MultiListView listView;

    RefreshDoneRunnable(MultiListView listView) {
        this.listView = listView;
    }

    /**
     * Does nothing if the list is already back in its normal state. Otherwise it hides the arrow
     * and progress views, shows the done text with the current time, and starts a PullBackTask with
     * code 3 (REFRESH_DONE_MODE).
     */
    @Override
    public void run() {
        if (listView.headerState != MultiListView.HeaderState.LV_NORMAL) {
            listView.headArrowImage.setVisibility(View.GONE);
            listView.headArrowImage.clearAnimation();
            listView.headProgressBar.setVisibility(View.GONE);
            listView.headTipsText.setText("\u5237\u65b0\u5b8c\u6210");
            listView.headLastUpdatedText.setText("\u6700\u540e\u66f4\u65b0:"
                    + listView.dateFormat.format(new Date()));
            // A new PullBackTask is made each time, and the field keeps only the latest one.
            listView.scrollTask = listView.new PullBackTask(3);
            listView.scrollTask.execute(new Integer[] { Integer.valueOf(3) });
        }
    }
    
}
