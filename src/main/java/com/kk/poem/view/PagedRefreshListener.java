/*
 * Forwards the list's pull-to-refresh to reloadFirstPage and its load-more to reloadPage on the
 * owning fragment.
 */
package com.kk.poem.view;

class PagedRefreshListener implements MultiListView.PullRefreshListener {
	final GroupListFragment2 controller;
	PagedRefreshListener(final GroupListFragment2 controller) {
		this.controller = controller;
	}

	@Override
	public void onRefresh() {
		controller.reloadFirstPage();
	}

	@Override
	public void onLoadMore() {
		controller.reloadPage();
	}
	
}
