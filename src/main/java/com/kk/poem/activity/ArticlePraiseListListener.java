/*
 * Forwards the pull list's callbacks to the praise list screen: onRefresh calls refreshPraiseList
 * and onLoadMore calls loadNextPage, with no state of its own.
 */
package com.kk.poem.activity;

import com.kk.poem.view.MultiListView;

class ArticlePraiseListListener implements MultiListView.PullRefreshListener {
    final ArticlePraiseListActivity activity;
    ArticlePraiseListListener(ArticlePraiseListActivity a) {
        activity = a;
    }

    @Override
    public void onRefresh() {
        activity.refreshPraiseList();
    }

    @Override
    public void onLoadMore() {
        activity.loadNextPage();
    }
}
