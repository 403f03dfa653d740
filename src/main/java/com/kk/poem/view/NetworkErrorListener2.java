/*
 * Volley error listener for the record list fragment. Any request error, whatever its cause, shows
 * the network-disabled toast.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class NetworkErrorListener2 implements Response.ErrorListener {

    final PoemRecordListFragment host;

    NetworkErrorListener2(PoemRecordListFragment host) {
        this.host = host;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        host.showToast(R.string.network_disabled);
    }
}
