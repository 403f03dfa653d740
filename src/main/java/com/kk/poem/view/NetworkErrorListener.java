/*
 * Shows a short network-disabled toast for a failed UserArticleListFragment request, but only
 * while the fragment has an activity. It leaves the list and its refresh indicators as they are.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class NetworkErrorListener implements Response.ErrorListener {

	/* package */final UserArticleListFragment fragment;

	NetworkErrorListener(UserArticleListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (fragment.getActivity() != null) {
			Toast.makeText(fragment.getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
		}
	}

}
