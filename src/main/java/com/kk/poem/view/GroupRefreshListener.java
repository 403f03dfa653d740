/*
 * Connects the list's pull gestures to the fragment: pulling down reloads the whole list, and
 * load-more asks for the next page.
 */
package com.kk.poem.view;

class GroupRefreshListener implements MultiListView.PullRefreshListener {

    private final GroupListFragment fragment;
    
    GroupRefreshListener(GroupListFragment fragment) {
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
