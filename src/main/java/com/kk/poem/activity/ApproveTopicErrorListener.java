/*
 * Handles a failed approve-topic request by showing the network-unavailable toast, and shows the
 * end-of-list state when the action was 1.
 */
package com.kk.poem.activity;

import com.kk.poem.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ApproveTopicErrorListener implements Response.ErrorListener {

	private final BBSApproveTopicActivity activity;
	private final int action;

	ApproveTopicErrorListener(BBSApproveTopicActivity activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.showToast2(R.string.network_disabled);
		if (action == 1) {
			activity.showEndOfList();
		}
	}
}
