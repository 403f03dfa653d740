/*
 * Puts a loaded page of new fans into the activity's list and redraws it; the flag decides whether
 * the page replaces the list or is added after it.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.FocusUserListRet;

class MineMessageNewFansLoadListener implements Response.Listener<FocusUserListRet> {
    final MineMessageNewFansActivity activity;
    final boolean isRefresh;

    MineMessageNewFansLoadListener(MineMessageNewFansActivity paramMineMessageNewFansActivity,
            boolean paramBoolean) {
        this.activity = paramMineMessageNewFansActivity;
        this.isRefresh = paramBoolean;
    }

    @Override
    public void onResponse(FocusUserListRet paramFocusUserListRet) {
        // With the flag false the old entries are cleared first; with it true the page is
        // appended.
        if (!this.isRefresh) {
            this.activity.fans.clear();
        }
        // A null or empty page adds nothing, though the list may already have been cleared, and
        // the indicators still stop.
        if ((paramFocusUserListRet.getData() != null)
                && (!paramFocusUserListRet.getData().isEmpty())) {
            this.activity.fans.addAll(paramFocusUserListRet.getData());
        }
        this.activity.listView.onRefreshComplete();
        this.activity.listView.onLoadMoreComplete();
        this.activity.adapter.notifyDataSetChanged();
    }
}
