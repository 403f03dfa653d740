/*
 * Shows the network-disabled toast through the activity for any Volley error on an article
 * request; the error itself is never inspected.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

/**
 * Network error handler for article requests
 */
class ArticleNetworkErrorListener implements Response.ErrorListener {
	final BBSArticleDetailActivity activity;
	ArticleNetworkErrorListener(BBSArticleDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		activity.showToast2(R.string.network_disabled);
	}
}
