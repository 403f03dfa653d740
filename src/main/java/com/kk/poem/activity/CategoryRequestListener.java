/*
 * Receives sync results for the category screen and matches each one to a pending request by key.
 * Add and remove results update the version of the stored FavoriteRecord and redraw the list;
 * list-load results only redraw it. Results whose key differs from the activity's current request
 * id are ignored.
 */
package com.kk.poem.activity;

import com.kk.sync.core.DataListener;
import com.kk.b.a.store.SyncKeyPair;

import java.util.List;

class CategoryRequestListener extends DataListener {
    final CategoryDetailActivity activity;

    CategoryRequestListener(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdded(int requestKey, int resultCode) {
        // The pending record is cleared whatever the result code. A failed add therefore leaves
        // the version at 0, and the next click tries to add again.
        if (requestKey == activity.requestIdNext) {
            if (resultCode == 0) {
                if (activity.currentRecord != null) {
                    activity.currentRecord.setVersion(1);
                }
                // The list is redrawn only on success, so a failure leaves the favorite icons as
                // they were.
                activity.adapter.notifyDataSetChanged();
            }
            activity.currentRecord = null;
        }
    }

    @Override
    public void onRemoved(int requestKey, int resultCode) {
        if (requestKey == activity.requestIdLast) {
            if (resultCode == 0) {
                if (activity.previousRecord != null) {
                    activity.previousRecord.setVersion(0);
                }
                activity.adapter.notifyDataSetChanged();
            }
            activity.previousRecord = null;
        }

    }

    @Override
    public void onListLoaded(int requestKey, int resultCode, List<SyncKeyPair> rows) {
        // The returned rows are not read here; a successful load only triggers a redraw.
        if (requestKey == activity.requestIdBase) {
            if (resultCode == 0) {
                activity.adapter.notifyDataSetChanged();
            }
        }

    }
}
