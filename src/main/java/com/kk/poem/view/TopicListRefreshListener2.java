/*
 * Bridges the list's pull gestures to the fragment: pull-down reloads from page one, and load-more
 * asks for the next page.
 */
package com.kk.poem.view;

/**
 * 下拉刷新与加载更多监听
 *
 */
class TopicListRefreshListener2  implements MultiListView.PullRefreshListener{
	final TopicListFragment fragment;
	TopicListRefreshListener2(TopicListFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void onRefresh() {
		fragment.refreshTopics();
	}
	@Override
	public void onLoadMore() {
		fragment.loadMoreTopics();
	}	
}
