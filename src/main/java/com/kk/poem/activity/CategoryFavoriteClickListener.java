/*
 * Toggles a poem's favorite state from the category list. It looks up the poem's FavoriteRecord
 * and, going by its version, asks the sync registry to add or remove it. The record is kept on the
 * activity as currentRecord or previousRecord, next to the matching request id, so
 * CategoryRequestListener can update its version when the result arrives.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.dao.PoemDao;
import com.kk.poem.data.poem.FavoriteRecord;
import com.kk.sync.core.DataListenerRegistry;

class CategoryFavoriteClickListener implements View.OnClickListener {
    final PoemDao.PoemRecord article;
    final CategoryDetailActivity.PoemAdapter holder;

    CategoryFavoriteClickListener(CategoryDetailActivity.PoemAdapter adapter, PoemDao.PoemRecord record) {
        holder = adapter;
        article = record;
    }

    @Override
    public void onClick(View v) {
        FavoriteRecord favRecord = holder.activity.findItemById(article.id);
        // If the poem id has no record, the click does nothing.
        if (favRecord != null) {
            // Version 0 is treated as not yet favorited. CategoryRequestListener sets the version
            // to 1 after a successful add and to 0 after a successful remove.
            if (favRecord.getVersion() == 0) {
                DataListenerRegistry.getInstance(holder.activity).add(holder.activity.requestIdNext, favRecord);
                holder.activity.currentRecord = favRecord;
            } else {
                DataListenerRegistry.getInstance(holder.activity).remove(holder.activity.requestIdLast, favRecord);
                holder.activity.previousRecord = favRecord;
            }
        }
    }
}
