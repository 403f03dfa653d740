/*
 * On a failed topic list request, shows the network-disabled toast and ends both refresh and
 * load-more on the list view, so neither stays pending.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

/** 话题列表加载失败 */
class GroupListErrorListener implements Response.ErrorListener {
    final BBSViewGroupActivity activity;

    GroupListErrorListener(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast2(R.string.network_disabled);
        activity.listView.finishRefresh();
        activity.listView.finishLoadMore();
    }
}
