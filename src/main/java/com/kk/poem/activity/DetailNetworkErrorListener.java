/*
 * Error callback that shows the network-unavailable toast on the detail screen and does nothing
 * else with the error.
 */
package com.kk.poem.activity;

import com.kk.poem.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DetailNetworkErrorListener implements Response.ErrorListener {

	private final PoemArticleDetailActivity activity;

	DetailNetworkErrorListener(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.showToast2(R.string.network_disabled);
	}
}
