/*
 * Error listener for the new-fans list that stops both the pull-to-refresh and load-more
 * indicators, steps the page counter back and shows the network-disabled toast.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class MineMessageNewFansErrorListener implements Response.ErrorListener {
    final MineMessageNewFansActivity activity;

    MineMessageNewFansErrorListener(MineMessageNewFansActivity paramMineMessageNewFansActivity) {
        this.activity = paramMineMessageNewFansActivity;
    }

    @Override
    public void onErrorResponse(VolleyError paramVolleyError) {
        this.activity.listView.onRefreshComplete();
        this.activity.listView.onLoadMoreComplete();
        // A failed next page is asked for again on the next load-more.
        if (this.activity.currentPage > 1) {
            this.activity.currentPage -= 1;
        }
        this.activity.showToast2(R.string.network_disabled);
    }
}
