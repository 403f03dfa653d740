/*
 * Error callback for a BBSGroupDetailActivity request; it keeps the activity but takes no action
 * when the request fails.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GroupDetailErrorListener2 implements Response.ErrorListener {

    GroupDetailErrorListener2(BBSGroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }


    final BBSGroupDetailActivity activity;
}
