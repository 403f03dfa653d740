/*
 * Reacts to a failed article request by showing the network-disabled toast; only when built with
 * type 1 does it also switch the activity to state 3.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

/**
 * 文章加载失败
 */
class ArticleErrorListener implements Response.ErrorListener {
    final BBSViewPoetryActivity activity;
    final int type;

    ArticleErrorListener(BBSViewPoetryActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast2(R.string.network_disabled);
        if (type == 1) {
            activity.showState(3);
        }
    }
}
