/*
 * Routes the list's pull-to-refresh to the fragment's refresh() and its load-more gesture to
 * loadMore().
 */
package com.kk.poem.view;

class TopicNewsRefreshListener implements MultiListView.PullRefreshListener {
	final PlazaTopicNewsFragment fragment;
	TopicNewsRefreshListener(final PlazaTopicNewsFragment fragment) {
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
