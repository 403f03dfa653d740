/*
 * Error callback for topic list requests: it shows the network toast while the fragment is
 * attached and always ends the list's refresh and load-more states.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class TopicListErrorCallback implements Response.ErrorListener {

    final SpecialTopicFragment owner;

    TopicListErrorCallback(SpecialTopicFragment topicFragment) {
        this.owner = topicFragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (owner.getActivity() != null) {
            Toast.makeText(owner.getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
        }

        // pageNo and counters are left unchanged, so a retry requests the same page.
        owner.listView.stopRefresh();
        owner.listView.stopLoadMore();
    }
}
