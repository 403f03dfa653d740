/*
 * When an article page request fails, stops both the pull-to-refresh and load-more indicators; the
 * article list and page counter stay as they were.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ArticleLoadErrorListener implements Response.ErrorListener {
    final PoemArticleListFragment fragment;

    ArticleLoadErrorListener(PoemArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        fragment.listView.stopRefresh();
        fragment.listView.stopLoadMore();
    }
}
