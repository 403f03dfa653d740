/*
 * Error callback for the delete request that reaches the activity through its click-listener owner
 * and shows the network-unavailable toast.
 */
package com.kk.poem.activity;

import com.kk.poem.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DeleteArticleErrorListener3 implements Response.ErrorListener {

	private final DeleteArticleClickListener3 owner;

	DeleteArticleErrorListener3(DeleteArticleClickListener3 owner) {
		this.owner = owner;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		owner.activity.showToast2(R.string.network_disabled);
	}
}
