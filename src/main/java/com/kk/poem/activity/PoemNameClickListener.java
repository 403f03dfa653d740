/*
 * Opens the detail screen of the poem an article row belongs to when the poem name is tapped;
 * openPoemDetail ignores ids of zero or less.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.netbean.PoemArticle;

class PoemNameClickListener implements View.OnClickListener {
    final PoemArticleListFragment.ArticleListAdapter adapter;
    final PoemArticle article;

    PoemNameClickListener(PoemArticleListFragment.ArticleListAdapter adapter, PoemArticle article) {
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.openPoemDetail(article.getPoemId());
    }
}
