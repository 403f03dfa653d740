/*
 * Redraws the comment list whenever the fragment's poem cache reports a loaded poem; the poem id
 * and record are ignored, and nothing happens before the adapter exists.
 */
package com.kk.poem.view;

import com.kk.poem.history.cache.PoemCache;
import com.kk.poem.dao.PoemDao;

class CommentDataChangeListener implements PoemCache.PoemLoadListener {

    final MessageCommentFragment fragment;

    CommentDataChangeListener(MessageCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPoemLoaded(int poemId, PoemDao.PoemRecord newRecord) {
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
