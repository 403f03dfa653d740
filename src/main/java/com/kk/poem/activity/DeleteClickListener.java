/*
 * Handles a delete tap on one row of the read-list adapter. It looks up the poem at the row index
 * captured at construction and makes it the activity's current poem. It then broadcasts a favorite
 * record for that poem id on the sync action.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.sync.core.DataListenerRegistry;
import com.kk.poem.data.poem.FavoriteRecord;
import com.kk.poem.dao.PoemDao;

class DeleteClickListener implements View.OnClickListener {
    
    final PoemReadListActivity.PoemListAdapter holder;
    final int position;
    
    DeleteClickListener(PoemReadListActivity.PoemListAdapter holder, int offset) {
        this.holder = holder;
        // The index is resolved only at click time, so the row must still map to a record then.
        this.position = offset;
    }

    @Override
    public void onClick(View v) {
        PoemDao.PoemRecord record = holder.getItemAt(position);
        if (null != record) {
            holder.activity.currentPoem = record;
            FavoriteRecord favorite = FavoriteRecord.ofPoem(record.id);
            DataListenerRegistry.getInstance(holder.activity).notifyChange(PoemReadListActivity.ACTION_SYNC, favorite);
        }
    }
}
