/*
 * Connects the list's pull gestures to the fragment: pull-to-refresh reloads from page 1, and
 * load-more fetches and appends the next page.
 */
package com.kk.poem.view;

class PraiseRefreshListener implements MultiListView.PullRefreshListener {
	final PraiseListFragment owner;

	PraiseRefreshListener(PraiseListFragment praiseListFragment) {
		this.owner = praiseListFragment;
	}

	@Override
	public void onRefresh() {
		owner.reload();
	}

	@Override
	public void onLoadMore() {
		owner.loadNextPage();
	}
}
