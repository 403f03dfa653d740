/*
 * Forwards the list's pull-to-refresh to the fragment's refresh, which reloads page 1, and its
 * load-more to loadNextPage.
 */
package com.kk.poem.view;

class CommentRefreshListener implements MultiListView.PullRefreshListener {

    final MessageCommentFragment fragment;

    CommentRefreshListener(MessageCommentFragment fragment) {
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
