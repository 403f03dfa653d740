/*
 * Handles a Volley error while loading the article list. It ends both the refresh and load-more
 * indicators because either kind of load may have failed, puts the network-disabled text in the
 * empty view and shows a toast.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class ArticleLoadErrorListener implements Response.ErrorListener {
    final PoemRecordListFragment owner;

    ArticleLoadErrorListener(PoemRecordListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        owner.listView.stopRefresh();
        owner.listView.stopLoadMore();
        owner.emptyView.setText(R.string.network_disable_text);
        owner.showToast(R.string.network_disabled);
    }
}
