/*
 * Toggles the user's praise on one forum article from its detail row. A click lazily creates the
 * activity's shared PraisePresenter, points its callbacks at the activity, and sends +1 or -1
 * depending on the article's current praise status. The row's layout position is passed along with
 * each request.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.presenter.PraisePresenter;

class BbsPraiseClickListener implements View.OnClickListener {
    final BBSViewPoetryActivity.PoetryAdapter host;
    final BBSViewPoetryActivity.DetailViewHolder adapterHolder;
    final Article article;

    BbsPraiseClickListener(BBSViewPoetryActivity.PoetryAdapter owner, BBSViewPoetryActivity.DetailViewHolder anchor,
                           Article artiRec) {
        host = owner;
        adapterHolder = anchor;
        article = artiRec;
    }

    @Override
    public void onClick(View view) {
        // The presenter is created once and kept on the activity, so later clicks reuse the same
        // instance.
        if (host.activity.pageLoader == null) {
            host.activity.pageLoader = new PraisePresenter(host.activity);
        }
        // The listener is set on every click, not only at creation, so the presenter always
        // reports back to this activity.
        host.activity.pageLoader.setListener(host.activity);
        int position = adapterHolder.getLayoutPosition();
        // Status 1 means already praised, so the click sends -1 to undo it. Any other status sends
        // +1, and only that direction is logged as an analytics event.
        if (article.getPraiseStatus() == 1) {
            host.activity.pageLoader.praise(article.getArticleId(), -1, position);
        } else {
            host.activity.pageLoader.praise(article.getArticleId(), 1, position);
            ErrorLogger.logEvent(host.activity.getApplicationContext(), "bbs_poetry_detail_praise_article");
        }
    }
}
