/*
 * Applies a page of system notifications to the fragment. append false (a refresh) clears topics
 * first; any non-empty data is then added, both loading indicators stop, and the adapter redraws.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.SystemTopicRet;

/**
 * 文件名：SystemTopicResponseListener.java
 * 功能说明：SystemNotificationFragment 数据下载成功监听类
 */
class SystemTopicResponseListener implements Response.Listener<SystemTopicRet> {
    
    final SystemNotificationFragment fragment;
    
    final boolean append;
    
    SystemTopicResponseListener(SystemNotificationFragment fragment, boolean append) {
        this.fragment = fragment;
        this.append = append;
    }

    @Override
    public void onResponse(SystemTopicRet response) {
        // On a refresh, a null or empty result still clears the list and leaves it empty.
        if (!append) {
            fragment.topics.clear();
        }
        if (response.getData() != null
                && !response.getData().isEmpty()) {
            fragment.topics.addAll(response.getData());
        }
        
        fragment.listView.onRefreshComplete();
        fragment.listView.onLoadMoreComplete();
        fragment.adapter.notifyDataSetChanged();
    }
    
}
