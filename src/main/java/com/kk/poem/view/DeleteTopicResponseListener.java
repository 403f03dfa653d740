/*
 * Handles the server reply to a topic delete: status 200 reloads the list from page one, and any
 * other status shows a delete-failed toast.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

class DeleteTopicResponseListener implements Response.Listener<BasicResp>{
	final TopicListFragment fragment;
	DeleteTopicResponseListener(TopicListFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void onResponse(BasicResp response) {
		if (response.getStatus() == 200) {
			fragment.refreshTopics();
		}else {
			// The toast needs a context; once the fragment is detached, getActivity() is null and
			// the failure is not shown.
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), R.string.bbs_delete_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
