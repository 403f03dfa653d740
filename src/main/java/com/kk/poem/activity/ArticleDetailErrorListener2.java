/*
 * Error callback on the detail screen that only shows the network-unavailable toast; the error
 * itself is not inspected.
 */
package com.kk.poem.activity;

import com.kk.poem.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ArticleDetailErrorListener2 implements Response.ErrorListener {

	private final PoemArticleDetailActivity activity;

	ArticleDetailErrorListener2(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.showToast2(R.string.network_disabled);
	}
}
