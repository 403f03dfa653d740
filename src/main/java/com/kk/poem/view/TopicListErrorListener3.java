/*
 * Error handler for the delete request: it shows the network-unavailable toast while the fragment
 * still has an activity, and it leaves the list and page number untouched.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class  TopicListErrorListener3 implements Response.ErrorListener{
	final TopicListFragment fragment;
	TopicListErrorListener3(TopicListFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		if (fragment.getActivity() != null) {
			Toast.makeText(fragment.getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
		}
	}
}
