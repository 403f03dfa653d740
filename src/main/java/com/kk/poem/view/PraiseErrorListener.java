/*
 * Undoes a failed praise-list request: it stops the refresh and load-more indicators, returns
 * pageNo to the last loaded page after a failed load-more, and shows a network toast only while
 * the fragment is attached.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class PraiseErrorListener implements Response.ErrorListener {
	final PraiseListFragment owner;

	PraiseErrorListener(PraiseListFragment praiseListFragment) {
		this.owner = praiseListFragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		owner.listView.stopRefresh();
		owner.listView.stopLoadMore();
		// A failed next page is asked for again on the next load-more.
		if (owner.pageNo > 1) {
			owner.pageNo--;
		}
		if (owner.getActivity() != null) {
			Toast.makeText(owner.getActivity(),
					R.string.network_disabled,
					Toast.LENGTH_SHORT).show();
		}
	}

}
