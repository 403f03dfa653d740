package com.kk.poem.activity;

import com.kk.poem.view.MultiListView;

/**
 * Listener for comments on article, which delegates to the methods of BBSArticleDetailActivity
 */
class ArticleListListener2 implements MultiListView.PullRefreshListener {
	final BBSArticleDetailActivity activity;
	ArticleListListener2(BBSArticleDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onRefresh() {
		// Forwards pull-to-refresh and load-more to the activity, which holds the comment list
		// state.
		activity.refreshComments();
	}
	@Override
	public void onLoadMore() {
		activity.loadMoreComments();
	}
}
