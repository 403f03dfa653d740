/*
 * Toggles the praise on an article row. It logs the click, creates the fragment's praise presenter
 * on first use and sets the fragment as its callback. It then sends -1 for an article already
 * praised and 1 otherwise, together with the row position so the result can update that row.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.presenter.PraisePresenter;

class PraiseClickListener2 implements View.OnClickListener {
    final PoemArticleListFragment.ArticleListAdapter adapter;
    final PoemArticle article;
    final int position;

    PraiseClickListener2(PoemArticleListFragment.ArticleListAdapter adapter, PoemArticle article, int position) {
        this.adapter = adapter;
        this.article = article;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ErrorLogger.logEvent(adapter.fragment.getActivity().getApplicationContext(), "poem_article_praise_click");
        if (adapter.fragment.praiseService == null) {
            adapter.fragment.praiseService = new PraisePresenter(adapter.fragment.getActivity());
        }
        adapter.fragment.praiseService.setListener(adapter.fragment);
        // The local count is not touched here; it changes only when the presenter reports success
        // to the fragment.
        if (article.getPraiseStatus() == 1) {
            adapter.fragment.praiseService.praise(article.getArticleId(), -1, position);
        } else {
            adapter.fragment.praiseService.praise(article.getArticleId(), 1, position);
        }
    }

}
