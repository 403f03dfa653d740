/*
 * Handles a failed comment-list request: it stops both list indicators, steps the page count back
 * after a failed later page, and shows a short network toast while the fragment is attached.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class ListErrorListener implements Response.ErrorListener {

	final MessageCommentFragment fragment;

	ListErrorListener(MessageCommentFragment f) {
		this.fragment = f;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		this.fragment.listView.stopRefresh();
		this.fragment.listView.stopLoadMore();
		// A failed next page is asked for again on the next load-more.
		if (this.fragment.pageNo > 1) {
			// For example, a failed page 3 sets pageNo back to 2, while a failed page 1 leaves it
			// at 1.
			this.fragment.pageNo--;
		}
		if (this.fragment.getActivity() != null) {
			Toast.makeText(
					this.fragment.getActivity(),
					R.string.network_disabled,
					Toast.LENGTH_SHORT).show();
		}
	}

}
