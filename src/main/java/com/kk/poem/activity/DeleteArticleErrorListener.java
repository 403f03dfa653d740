/*
 * A failed delete request shows the network-disabled toast through the click listener's activity;
 * the article list is not changed.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class DeleteArticleErrorListener implements Response.ErrorListener {
    final DeleteArticleClickListener owner;

    DeleteArticleErrorListener(DeleteArticleClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        owner.activity.showToast2(R.string.network_disabled);
    }
}
