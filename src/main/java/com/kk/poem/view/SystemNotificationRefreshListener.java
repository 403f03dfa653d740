/*
 * Forwards MultiListView pull gestures to SystemNotificationFragment: onRefresh reloads the first
 * page and onLoadMore fetches the next.
 */
package com.kk.poem.view;

/**
 * 文件名：SystemNotificationRefreshListener.java
 * 功能说明：SystemNotificationFragment刷新监听
 */
class SystemNotificationRefreshListener implements MultiListView.PullRefreshListener {

    final SystemNotificationFragment fragment;

    SystemNotificationRefreshListener(SystemNotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }

    @Override
    public void onLoadMore() {
        fragment.loadMore();
    }

}
