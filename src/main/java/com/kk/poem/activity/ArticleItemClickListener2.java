/*
 * Handles a tap on an article row: it logs a click event, then opens the article detail screen
 * through the fragment's static bridge method.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.PoemArticle;

class ArticleItemClickListener2 implements AdapterView.OnItemClickListener {
    final PoemArticleListFragment fragment;

    ArticleItemClickListener2(PoemArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ErrorLogger.logEvent(fragment.getActivity().getApplicationContext(), "poem_article_comment_click");
        PoemArticle item = (PoemArticle) parent.getItemAtPosition(position);
        // Only a non-null item opens the detail screen; the cast above assumes the list's adapter
        // holds PoemArticle items.
        if (item != null) {
            PoemArticleListFragment.openArticleDetail(fragment, item);
        }
    }
}
