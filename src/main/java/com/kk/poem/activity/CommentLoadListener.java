/*
 * Applies one page of comments to PoemArticleDetailActivity, updating its comment list, page
 * counter, loaded-page map and list view.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.PoemArticleCommentRet;

import java.net.HttpURLConnection;

/**
 * Comment list load completion listener.
 *
 */
class CommentLoadListener implements Response.Listener<PoemArticleCommentRet> {
    final PoemArticleDetailActivity activity;
    final boolean isRefresh;
    final int page;

    CommentLoadListener(PoemArticleDetailActivity activity, boolean isRefresh, int page) {
        this.activity = activity;
        this.isRefresh = isRefresh;
        this.page = page;
    }

    @Override
    public void onResponse(PoemArticleCommentRet poemArticleCommentRet) {
        if (poemArticleCommentRet.getStatus() == HttpURLConnection.HTTP_OK) {
            // When isRefresh is false, the comments already held are dropped before this page is
            // added.
            if (!isRefresh) {
                activity.comments.clear();
            }
            // An empty or missing first page means the article has no comments: the no-data view
            // is shown, and the page counter and loaded-page map are left unchanged.
            if (page == 1 && (poemArticleCommentRet.getData() == null
                    || poemArticleCommentRet.getData().isEmpty())) {
                //show no content page
                activity.listView.stopRefresh();
                activity.listView.stopLoadMore();
                activity.showNoData();
                return;
            }
            activity.currentPage++;
            activity.pageState.loadedPages.put(page, page);
            if (poemArticleCommentRet.getData() != null && !poemArticleCommentRet.getData().isEmpty()) {
                activity.comments.addAll(poemArticleCommentRet.getData());
            }
            //refresh adapter
            if (page == 1) {
                activity.listView.setAdapter(activity.commentAdapter);
            } else {
                activity.commentAdapter.notifyDataSetChanged();
            }
            activity.listView.stopRefresh();
            activity.listView.stopLoadMore();
        }
    }
}
