/*
 * Connects the list's pull and load-more callbacks to the fragment: refresh restarts at page 1,
 * and loadMore requests the next page.
 */
package com.kk.poem.view;

class RelatedUserRefreshListener implements MultiListView.PullRefreshListener {
    final RelatedUserListFragment fragment;

    RelatedUserRefreshListener(RelatedUserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.refresh();
    }

    @Override
    public void onLoadMore() {
        this.fragment.loadMore();
    }
}
