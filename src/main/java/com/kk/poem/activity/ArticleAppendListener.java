/*
 * Handles one successful page in a chain of preloaded comment pages. Each 200 reply records the
 * page as loaded, advances currentPage and appends any articles. It then either preloads the next
 * page with one fewer remaining, or adds the head item and sends message 101 to the UI handler.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.ArticleListRet;

/**
 * 预加载更多评论列表请求加载成功
 */
class ArticleAppendListener implements Response.Listener<ArticleListRet> {
    final BBSViewPoetryActivity activity;
    final int pageNo;
    /**
     * Counts the pages still to fetch, including this one. With 3 the next page is preloaded with
     * 2. With 1 the chain ends here. With 0 or less, nothing further happens.
     */
    final int pagesLeft;

    ArticleAppendListener(BBSViewPoetryActivity activity, int pageNo, int pagesLeft) {
        this.activity = activity;
        this.pageNo = pageNo;
        this.pagesLeft = pagesLeft;
    }

    @Override
    public void onResponse(ArticleListRet response) {
        if (response != null) {
            activity.showState(1);
            if (response.getStatus()==200) {
                activity.pageState.loadedPages.put(pageNo, pageNo);
                activity.currentPage ++;
                if (response.getData() != null && !response.getData().isEmpty()) {
                    activity.articles.addAll(response.getData());
                }
                if (pagesLeft > 0) {
                    int pages = pagesLeft - 1;
                    if (pages > 0) {
                        activity.preloadPage(activity.currentPage, pages);
                    } else {
                        // 结束加载
                        activity.addHeadItem();
                        activity.uiHandler.sendEmptyMessage(101);

                    }
                }
            }
        }
        // Runs even for a null or non-200 reply, so the adapter redraws on every response.
        activity.adapter.notifyDataSetChanged();
    }
}
