/*
 * Fills the fragment's praises list from a page response, replacing it on a refresh and appending
 * on load-more, then stops both indicators and redraws.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.MessagePraiseRet;

class PraiseResponseListener implements Response.Listener<MessagePraiseRet> {
	final PraiseListFragment owner;
	final boolean append;

	PraiseResponseListener(PraiseListFragment owner, boolean append) {
		this.owner = owner;
		this.append = append;
	}

	@Override
	public void onResponse(MessagePraiseRet response) {
		if (!append) {
			owner.praises.clear();
		}
		// A null or empty page adds nothing, so an empty refresh leaves the list empty.
		if (response.getData() != null && !response.getData().isEmpty()) {
			owner.praises.addAll(response.getData());
		}
		owner.listView.stopRefresh();
		owner.listView.stopLoadMore();
		owner.adapter.notifyDataSetChanged();
	}

}
