/*
 * Error callback for the article list screen that shows the network-unavailable toast and leaves
 * the list as it is.
 */
package com.kk.poem.activity;

import com.kk.poem.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PoemArticleErrorListener implements Response.ErrorListener {

	private final PoemArticleActivity activity;

	PoemArticleErrorListener(PoemArticleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.showToast2(R.string.network_disabled);
	}
}
