/*
 * Handles a failed notification request by stopping both the refresh and load-more indicators, so
 * the list leaves its loading state; topics and pageNo are left unchanged.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 文件名：SystemTopicErrorListener.java
 * 功能说明：数据下载失败响应类
 */
class SystemTopicErrorListener implements Response.ErrorListener {
    
    final SystemNotificationFragment fragment;
    
    SystemTopicErrorListener(SystemNotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.listView.onRefreshComplete();
        fragment.listView.onLoadMoreComplete();
    }
    
}
