/*
 * Rebinds the article list each time the poem cache reports a poem loaded, so rows first drawn
 * without their poem title pick up the name; it does nothing until the fragment has built its
 * adapter.
 */
package com.kk.poem.activity;

import com.kk.poem.dao.PoemDao;
import com.kk.poem.history.cache.PoemCache;

class ArticleDataChangeListener implements PoemCache.PoemLoadListener {
    final PoemArticleListFragment fragment;

    ArticleDataChangeListener(PoemArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPoemLoaded(int poemId, PoemDao.PoemRecord poemInfo) {
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
