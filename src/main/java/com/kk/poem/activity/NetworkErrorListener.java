/*
 * On a failed hot-list request, tells the user the network is unavailable, ends the list's refresh
 * indicators and loads the cached list.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class NetworkErrorListener implements Response.ErrorListener {
    final PoemHotFragment fragment;

    NetworkErrorListener(PoemHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The toast and indicator calls run only while the fragment's activity is alive; the cache
        // load runs in every case.
        if (fragment.isActivityAlive()) {
            Toast.makeText(fragment.getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
            fragment.listView.finishRefresh();
            fragment.listView.finishLoadMore();
        }
        fragment.loadHotFromCache();
    }
}
