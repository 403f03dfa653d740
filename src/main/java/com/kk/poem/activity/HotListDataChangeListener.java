/*
 * Redraws PoemHotListActivity's list whenever the poem cache reports a loaded poem, so rows
 * waiting on that poem can update; the id and record are not used, and nothing happens before the
 * adapter exists.
 */
package com.kk.poem.activity;

import com.kk.poem.dao.PoemDao;
import com.kk.poem.history.cache.PoemCache;

class HotListDataChangeListener implements PoemCache.PoemLoadListener {
    final PoemHotListActivity activity;

    HotListDataChangeListener(PoemHotListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPoemLoaded(int poemId, PoemDao.PoemRecord record) {
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
