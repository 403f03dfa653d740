/*
 * Forwards the group list's pull-to-refresh to the fragment's refresh and its load-more to
 * loadNextPage, which requests the current pageNo.
 */
package com.kk.poem.view;

class GroupRefreshListener2 implements MultiListView.PullRefreshListener {

    final MineGroupListFragment fragment;

    GroupRefreshListener2(MineGroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }

    @Override
    public void onLoadMore() {
        fragment.loadNextPage();
    }
}
