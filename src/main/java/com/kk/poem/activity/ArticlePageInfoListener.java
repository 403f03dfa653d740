/*
 * Uses the page number returned by the server to start a chained preload from page 1 with that
 * count. A zero or negative number falls back to reloadFromStart. So does an unusable reply while
 * connected.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.ArticlePageRet;
import com.kk.poem.util.NetworkUtils;

/** 加载最后页的页码 */
class ArticlePageInfoListener implements Response.Listener<ArticlePageRet> {
    final BBSViewPoetryActivity activity;
    ArticlePageInfoListener(BBSViewPoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ArticlePageRet response) {
        if (response != null && response.getStatus() == 200 && response.getData() != null) {
            int pageNo = response.getData().getPageNo();
            if (pageNo > 0) {
                // Loaded pages, the page counter and the articles are reset first, so the preload
                // starts at page 1 on an empty list.
                activity.pageState.loadedPages.clear();
                activity.currentPage = 1;
                activity.articles.clear();
                activity.preloadPage(activity.currentPage, pageNo);
            } else {
                activity.reloadFromStart();
            }
        } else {
            // 页码加载失败，直接加载列表
            if (NetworkUtils.isConnected(activity.getApplicationContext())) {
                activity.reloadFromStart();
            }
        }
    }
}
