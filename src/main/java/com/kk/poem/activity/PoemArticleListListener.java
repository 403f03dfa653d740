/*
 * Passes the list's pull gestures to the activity: pull-to-refresh calls refreshArticles and
 * load-more calls loadNextPage. The listener holds no state of its own.
 */
package com.kk.poem.activity;

import com.kk.poem.view.MultiListView;

class PoemArticleListListener
    implements MultiListView.PullRefreshListener
{
    final PoemArticleActivity activity;

    PoemArticleListListener(PoemArticleActivity poemarticleactivity)
    {
        activity = poemarticleactivity;
    }

    @Override
    public void onRefresh()
    {
        activity.refreshArticles();
    }

    @Override
    public void onLoadMore()
    {
        activity.loadNextPage();
    }
}
