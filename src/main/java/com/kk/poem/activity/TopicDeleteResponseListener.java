/*
 * On status 200, removes the first topic whose id matches (skipping the groupType 1 add entry) and
 * refreshes the adapter. Any other status shows the delete-failed toast.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;
import com.kk.poem.net.netbean.Topic;

class TopicDeleteResponseListener implements Response.Listener<BasicResp> {
    TopicDeleteResponseListener(TopicDeleteClickListener l) {
        this.deleteClickListener = l;
    }

    @Override
    public void onResponse(BasicResp response) {
        if (response.getStatus() == 200) {
            int size = deleteClickListener.activity.topics.size();
            // The loop breaks right after remove, so the size read before the loop never indexes
            // past the shortened list. When nothing matches, the list and adapter are untouched.
            for (int i = 0; i < size; i++) {
                Topic t2 = deleteClickListener.activity.topics.get(i);
                if (t2.getGroupType() != 1 && deleteClickListener.topicId.equals(t2.getTopicId())) {
                    deleteClickListener.activity.topics.remove(i);
                    deleteClickListener.activity.adapter.notifyDataSetChanged();
                    break;
                }
            }

        } else {
            Toast.makeText(deleteClickListener.activity, R.string.bbs_delete_fail, Toast.LENGTH_SHORT).show();
        }
    }

    final TopicDeleteClickListener deleteClickListener;
}
