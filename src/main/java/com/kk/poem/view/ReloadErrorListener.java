/*
 * Handles a failed Volley request for GroupListFragment2 by stopping both the refresh and
 * load-more states of its list view, so neither stays active after an error.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ReloadErrorListener implements Response.ErrorListener {
    final GroupListFragment2 host;

    ReloadErrorListener(GroupListFragment2 host) {
        super();
        this.host = host;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        host.listView.stopRefresh();
        host.listView.stopLoadMore();
    }

}
