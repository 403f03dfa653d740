/*
 * Error handler for one page of the topic list: it stops both list indicators, reports only
 * first-page failures, and steps pageNo back after a failed later page.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class  TopicListPageErrorListener implements Response.ErrorListener{
	final TopicListFragment fragment;
	final int page;
	
	TopicListPageErrorListener(TopicListFragment fragment,int page){
		this.fragment = fragment;
		this.page=page;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// A failed load-more stays silent; only page 1 shows the toast.
		if (page == 1) {
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
			}
		}
		fragment.listView.stopRefresh();
		fragment.listView.stopLoadMore();
		// A failed next page is asked for again on the next load-more.
		if (fragment.pageNo > 1) {
			fragment.pageNo--;
		}
	}
}
