/*
 * Forwards the list's pull-down to PlazaNewsFragment.refresh and its pull-up to loadMore, and
 * keeps no state of its own.
 */
package com.kk.poem.view;

class PlazaRefreshListener implements MultiListView.PullRefreshListener {

	/* package */final PlazaNewsFragment fragment;

	PlazaRefreshListener(PlazaNewsFragment fragment) {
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
