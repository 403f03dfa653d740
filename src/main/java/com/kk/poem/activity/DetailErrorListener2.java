/*
 * On a failed list request, ends both the pull-to-refresh and load-more indicators so the list
 * stops showing progress; no message is shown.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DetailErrorListener2 implements Response.ErrorListener {

	private final PoemArticleDetailActivity activity;

	DetailErrorListener2(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.listView.refreshComplete();
		activity.listView.loadMoreComplete();
	}
}
