/*
 * On a failed topic-event request, stops both list indicators. The network-disabled toast appears
 * only for page 1 and only while the fragment has an activity, so a failed load-more fails
 * quietly.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class TopicEventErrorListener implements Response.ErrorListener {
	final PlazaTopicNewsFragment fragment;
	final int page;
	TopicEventErrorListener(final PlazaTopicNewsFragment fragment, final int page) {
		this.fragment = fragment;
		this.page = page;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (page == 1 && fragment.getActivity() != null) {
			Toast.makeText(fragment.getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
		}
		fragment.topicListView.stopRefresh();
		fragment.topicListView.stopLoadMore();
	}
	
}
