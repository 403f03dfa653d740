/*
 * When the hot-groups request fails, the list stays unchanged and only the refresh and load-more
 * indicators are ended, so the user can pull again.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class HotGroupErrorListener implements Response.ErrorListener {

    private final GroupListFragment fragment;
    
    HotGroupErrorListener(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.listView.onRefreshComplete();
        fragment.listView.onLoadMoreComplete();
    }
    
}
