/*
 * Reacts to sync-store callbacks for PoemReadListActivity. A data change triggers a new sync
 * request, and a finished delete removes the activity's current poem from the list. A finished
 * read replaces and re-sorts the favorites before reloading them. The end of the activity's stats
 * sync shows a result toast and logs the code.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data.poem.StatsAction;
import com.kk.sync.core.DataListener;
import com.kk.b.a.store.SyncKeyPair;
import com.opensource.AndroidSwipeLayout.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

class LoginObserverImpl extends DataListener {
    final PoemReadListActivity activity;

    LoginObserverImpl(PoemReadListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChanged(int i) {
        activity.requestSync();
    }

    @Override
    public void onDeleteFinished(int reqId, int result) {
        // currentPoem is cleared after any result for this request id, but only a result of 0
        // removes it from the list and closes an open swipe layout.
        if (reqId == PoemReadListActivity.ACTION_SYNC) {
            if (result == 0) {
                if (activity.swipeLayout.getOpenStatus() == SwipeLayout.OpenStatus.Open) {
                    activity.swipeLayout.close();
                }
                activity.poemList.remove(activity.currentPoem);
                activity.adapter.notifyDataSetChanged();
            }
            activity.currentPoem = null;
        }
    }

    @Override
    public void onReadFinished(int reqId, int errorCode, HashMap<String, ArrayList<SyncKeyPair>> values) {
        if (reqId == PoemReadListActivity.ACTION_READ && errorCode == 0) {
            ArrayList<SyncKeyPair> favoriteKeys = values.get(StatsAction.syncKeys.getKey());
            if (favoriteKeys != null) {
                // The old list is emptied and then replaced by the returned list, which is sorted
                // in place with favoriteStore as the comparator.
                activity.favorites.clear();
                activity.favorites = favoriteKeys;
                Collections.sort(activity.favorites, activity.favoriteStore);
                activity.loadFavorites();
            }
            // The callback's map is cleared after use, whether or not it held the favorites key.
            values.clear();
        }
    }
    @Override
    public void onSyncFinished(int requestCode, int errorCode) {
        if (requestCode == activity.statsRequestId) {
            // The sync icon stops on any result of this request. After a successful sync, the
            // read list is read again.
            activity.applyFitsSystemWindows(false);
            if (errorCode == 0) {
                activity.requestSync();
                Toast.makeText(activity, R.string.sync_sync_success, Toast.LENGTH_SHORT).show();
            } else {
                // Unsupported-format codes get their own message; any other failure code is shown
                // as a raw number.
                if (StatsAction.isFormatUnsupported(errorCode)) {
                    Toast.makeText(activity, R.string.sync_data_format_not_support, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "sync error code: " + errorCode, Toast.LENGTH_SHORT).show();
                }
            }
            // The code is logged for every result, success included.
            ErrorLogger.log(activity, "post_sync", "ret", errorCode + "");
        }
    }
}
