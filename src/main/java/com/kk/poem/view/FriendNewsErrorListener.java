/*
 * On a failed friend-news request, stops the list's refresh and load-more indicators and, only
 * while the fragment still has an activity, shows the network-disabled toast.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class FriendNewsErrorListener implements Response.ErrorListener {
	final PlazaNewsFragment fragment;
	FriendNewsErrorListener(final PlazaNewsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.listView.stopRefresh();
		fragment.listView.stopLoadMore();
		if (fragment.getActivity() != null) Toast.makeText(fragment.getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
	}
	
}
