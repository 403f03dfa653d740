/*
 * Applies one page of articles returned for the fragment's list request and keeps the fragment's
 * paging state in step with it.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.PoemArticleRet;

import java.net.HttpURLConnection;

/**
 * Handles an article page response. Any status other than OK leaves the list as it is and stops
 * the spinners.
 */
class ArticleLoadListener implements Response.Listener<PoemArticleRet> {
    final PoemArticleListFragment fragment;
    final boolean isRefresh;
    final int page;

    ArticleLoadListener(PoemArticleListFragment fragment, boolean isRefresh, int page) {
        this.fragment = fragment;
        this.isRefresh = isRefresh;
        this.page = page;
    }

    @Override
    public void onResponse(PoemArticleRet poemArticleRet) {
        if (poemArticleRet.getStatus() == HttpURLConnection.HTTP_OK) {
            // refresh() passes false, so a reload clears the list before adding page 1; loadMore()
            // passes true, so its page is appended.
            if (!isRefresh) {
                fragment.articles.clear();
            }
            // pageNo advances only after a successful page, so a failed load asks for the same
            // page again next time; counters stores the page number as both key and value.
            fragment.pageNo++;
            fragment.counters.put(page, page);
            if (poemArticleRet.getData() != null && !poemArticleRet.getData().isEmpty()) {
                fragment.articles.addAll(poemArticleRet.getData());
            }
            //refresh adapter
            fragment.adapter.notifyDataSetChanged();
        }
        fragment.listView.stopRefresh();
        fragment.listView.stopLoadMore();
    }
}
