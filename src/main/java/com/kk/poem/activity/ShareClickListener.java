/*
 * Starts sharing an article row. It passes the poem title to showShareDialog, or an empty string
 * when the poem was not cached at bind time or has no title, along with the article content and
 * the author's nickname.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.view.View;

import com.kk.poem.dao.PoemDao;
import com.kk.poem.net.netbean.PoemArticle;

class ShareClickListener implements View.OnClickListener {
    final PoemArticleListFragment.ArticleListAdapter adapter;
    final PoemDao.PoemRecord poemInfo;
    final PoemArticle article;

    ShareClickListener(PoemArticleListFragment.ArticleListAdapter adapter, PoemDao.PoemRecord poemInfo, PoemArticle article) {
        this.adapter = adapter;
        this.poemInfo = poemInfo;
        this.article = article;
    }

    @Override
    public void onClick(View view) {
        String title = "";
        if (poemInfo != null && !TextUtils.isEmpty(poemInfo.title)) {
            title = poemInfo.title;
        }
        adapter.fragment.showShareDialog(title, article.getContent(), article.getCreatedNickname());
    }
}
