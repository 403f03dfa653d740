/*
 * Forwards the comment list's pull-to-refresh to a full comment reload, and its load-more to
 * fetching further comments on the detail activity.
 */
package com.kk.poem.activity;

import com.kk.poem.view.MultiListView;

class MultiListListener implements MultiListView.PullRefreshListener {

	private final PoemArticleDetailActivity activity;

	MultiListListener(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.reloadComments();
	}

	@Override
	public void onLoadMore() {
		activity.loadMoreComments();
	}
}
