/*
 * Handles a failed article delete request by showing the network-disabled toast on the fragment,
 * reached through the click listener that sent the request.
 */
package com.kk.poem.view;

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
        owner.owner.showToast(R.string.network_disabled);
    }
}
