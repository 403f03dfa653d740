/*
 * Applies a praise change to the article at position once the server answers with status 200,
 * passing praiseValue on to updatePraise.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.BasicResp;

class PraiseResponseListener2 implements Response.Listener<BasicResp> {

	/* package */final UserArticleListFragment fragment;
	/* package */final int praiseValue;
	/* package */final int position;

	PraiseResponseListener2(UserArticleListFragment fragment, int praiseValue, int position) {
		this.fragment = fragment;
		this.praiseValue = praiseValue;
		this.position = position;
	}

	@Override
	public void onResponse(BasicResp response) {
		int code = response.getStatus();
		// Any other status, or a praise value other than 1 or -1, leaves the list unchanged.
		if (code == 200) {
			if (praiseValue == 1) {
				fragment.updatePraise(position, 1);
			} else if (praiseValue == -1) {
				fragment.updatePraise(position, -1);
			}
		}
	}
}
