/*
 * When the request for the last page number fails, restarts loading from the first page, but only
 * if the device reports a network connection.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.util.NetworkUtils;

/** 加载最后页的页码失败 */
class ArticlePageErrorListener implements Response.ErrorListener {
    final BBSViewPoetryActivity activity;
    ArticlePageErrorListener(BBSViewPoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (NetworkUtils.isConnected(activity.getApplicationContext())) {
            activity.reloadFromStart();
        }
    }
}
