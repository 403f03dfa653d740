/*
 * Forwards MultiListView pull gestures to UserArticleListFragment: onRefresh reloads from the
 * first page and onLoadMore requests the next page.
 */
package com.kk.poem.view;

/**
 * 文件名：ArticleRefreshListener.java
 * 功能说明：UserArticleListFragment 刷新事件监听
 */
class ArticleRefreshListener implements MultiListView.PullRefreshListener {
    
    final UserArticleListFragment fragment;
    
    ArticleRefreshListener(UserArticleListFragment fragment) {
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
