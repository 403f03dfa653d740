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
     * and progress views, shows the done text with the current time, and starts a ResetTask with
     * code 3.
     */
    @Override
    public void run() {
        if (listView.refreshState != MultiListView.RefreshState.LV_NORMAL) {
            listView.refreshArrowView.setVisibility(View.GONE);
            listView.refreshArrowView.clearAnimation();
            listView.refreshProgressView.setVisibility(View.GONE);
            listView.refreshTipText.setText("\u5237\u65b0\u5b8c\u6210");
            listView.refreshTimeText.setText("\u6700\u540e\u66f4\u65b0:"
                    + listView.dateFormat.format(new Date()));
            // A new ResetTask is made each time, and the field keeps only the latest one.
            listView.resetTask = listView.new ResetTask(3);
            listView.resetTask.execute(new Integer[] { Integer.valueOf(3) });
        }
    }
    
}
