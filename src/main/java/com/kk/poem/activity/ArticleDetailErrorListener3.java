/*
 * Volley error callback for a request made by BBSArticleDetailActivity: any failure, whatever its
 * cause, shows the network_disabled message through the activity's showToast2.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class ArticleDetailErrorListener3 implements Response.ErrorListener {

    final BBSArticleDetailActivity activity;

    ArticleDetailErrorListener3(BBSArticleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast2(R.string.network_disabled);
    }
}
