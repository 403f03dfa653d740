/*
 * Receives a poem loaded from the cache and shows its title as the detail screen's poem name.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.dao.PoemDao;
import com.kk.poem.history.cache.PoemCache;

class PoemInfoListener implements PoemCache.PoemLoadListener {

	private final PoemArticleDetailActivity activity;

	PoemInfoListener(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPoemLoaded(int poemId, PoemDao.PoemRecord poem) {
		// When the article has a positive poem id, only a poem with that same id is accepted.
		// Otherwise, any loaded poem with a non-empty title is used.
		if (activity.article.getPoemId() > 0) {
			if (activity.article.getPoemId() == poemId) {
				if (poem != null && !TextUtils.isEmpty(poem.title)) {
					activity.poemName = poem.title;
					activity.updateNameText();
				}
			}
		} else {
			if (poem != null && !TextUtils.isEmpty(poem.title)) {
				activity.poemName = poem.title;
				activity.updateNameText();
			}
		}
	}
}
