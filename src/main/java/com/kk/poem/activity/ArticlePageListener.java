/*
 * Fetches comment pages one after another into the staging list loadedArticles and publishes them
 * only after the last page. A page with fewer than ten items counts as last, and so does an empty
 * page. Otherwise currentPage advances and the next page is requested. On the last page the staged
 * articles move into the visible list, the head item is added, and the list scrolls to the end.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.ArticleListRet;

/**
 * 通过分页加载文章列表请求加载成功
 */
class ArticlePageListener implements Response.Listener<ArticleListRet> {
    final BBSViewPoetryActivity activity;
    final int pageNo;

    ArticlePageListener(BBSViewPoetryActivity activity, int pageNo) {
        this.activity = activity;
        this.pageNo = pageNo;
    }

    @Override
    public void onResponse(ArticleListRet response) {
        // Stays true for null or empty data, so such a page ends the chain.
        boolean lastPage = true;
        if (response.getStatus() == 200) {
            if (response.getData() != null) {
                activity.pageState.loadedPages.put(pageNo, pageNo);
                if (!response.getData().isEmpty()) {
                    activity.loadedArticles.addAll(response.getData());
                    lastPage = response.getData().size()<10;
                }
                if (!lastPage) {
                    activity.currentPage++;
                    activity.loadPageWithLoading(activity.currentPage);
                }
            }
            if (lastPage) {
                activity.editFirst = true;
                activity.showState(1);
                if (!activity.loadedArticles.isEmpty()) {
                    activity.articles.addAll(activity.loadedArticles);
                    activity.loadedArticles.clear();
                }
                activity.addHeadItem();
                activity.refreshAndScrollToEnd();
            }
        }
        activity.adapter.notifyDataSetChanged();
    }
}
