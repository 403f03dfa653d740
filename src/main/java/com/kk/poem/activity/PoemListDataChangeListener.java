/*
 * Redraws PoemHotFragment's list whenever the poem cache finishes loading a poem; the poem id and
 * record are ignored, and nothing happens until the adapter exists.
 */
package com.kk.poem.activity;

import com.kk.poem.dao.PoemDao;
import com.kk.poem.history.cache.PoemCache;

class PoemListDataChangeListener implements PoemCache.PoemLoadListener {
    final PoemHotFragment fragment;

    PoemListDataChangeListener(PoemHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPoemLoaded(int poemId, PoemDao.PoemRecord record) {
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
