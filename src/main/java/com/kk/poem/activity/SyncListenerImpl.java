/*
 * Refreshes the read list when the read-list data reports a load, an addition or a removal. Each
 * callback does the same refresh and skips it while the adapter is null.
 */
package com.kk.poem.activity;

import com.kk.poem.presenter.ReadListListener;

class SyncListenerImpl implements ReadListListener {
    final PoemReadListActivity activity;
    
    SyncListenerImpl(PoemReadListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded() {
        if (null != activity.adapter) {
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdded() {
        if (null != activity.adapter) {
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRemoved() {
        if (null != activity.adapter) {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
