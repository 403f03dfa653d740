/*
 * Makes the praise list redraw each time the poem cache calls back, unless its adapter does not
 * exist yet.
 */
package com.kk.poem.view;

import com.kk.poem.dao.PoemDao;
import com.kk.poem.history.cache.PoemCache;

class CacheUpdateListener implements PoemCache.PoemLoadListener {

	final PraiseListFragment owner;

	CacheUpdateListener(PraiseListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onPoemLoaded(int id, PoemDao.PoemRecord record) {
		if (owner.adapter != null) {
			owner.adapter.notifyDataSetChanged();
		}
	}

}
