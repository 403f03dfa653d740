/*
 * Runs when a poem finishes loading from the cache. It fills the activity's poem name from the
 * record title only if no name is set yet, then refreshes the article list if its adapter exists.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.history.cache.PoemCache;
import com.kk.poem.dao.PoemDao;

class RecordArticleAudioListener implements PoemCache.PoemLoadListener {
    final PoemRecordArticleListActivity activity;
    
    RecordArticleAudioListener(PoemRecordArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPoemLoaded(int position, PoemDao.PoemRecord record) {
        if (TextUtils.isEmpty(activity.poemName) && !TextUtils.isEmpty(record.title)) {
            activity.poemName = record.title;
        }
        
        if (null != activity.adapter) {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
