package com.kk.poem.activity;

import com.kk.poem.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Ends both list indicators before the toast so the list leaves its loading state.
 */
class PoemArticleListErrorListener implements Response.ErrorListener {

	private final PoemArticleActivity activity;

	PoemArticleListErrorListener(PoemArticleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.articleListView.refreshComplete();
		activity.articleListView.loadMoreComplete();
		activity.showToast2(R.string.network_disabled);
	}
}
