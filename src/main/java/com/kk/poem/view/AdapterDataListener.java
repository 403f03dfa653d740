/*
 * Refreshes the host fragment's article list whenever the poem cache reports a loaded poem,
 * skipping the refresh while the adapter is still null.
 */
package com.kk.poem.view;

import com.kk.poem.dao.PoemDao;
import com.kk.poem.history.cache.PoemCache;

class AdapterDataListener implements PoemCache.PoemLoadListener {

    final PoemRecordListFragment host;

    AdapterDataListener(PoemRecordListFragment host) {
        this.host = host;
    }

    @Override
    public void onPoemLoaded(int poemId, PoemDao.PoemRecord record) {
        if (host.articleAdapter != null) {
            host.articleAdapter.notifyDataSetChanged();
        }
    }

}
