/*
 * Reports the result of a topic moderation request back to BBSApproveTopicActivity. On an OK
 * status it shows a toast that matches the moderation type and moves on to the next topic.
 * Otherwise it shows the server's message, or a generic failure text when that message is empty.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

import java.net.HttpURLConnection;

/**
 * Approve topic callback.
 */
class ApproveTopicListener implements Response.Listener<BasicResp> {
    final BBSApproveTopicActivity activity;
    final int approveType;

    ApproveTopicListener(BBSApproveTopicActivity activity, int approveType) {
        this.activity = activity;
        this.approveType = approveType;
    }

    @Override
    public void onResponse(BasicResp basicResp) {
        if (basicResp.getStatus() == HttpURLConnection.HTTP_OK) {
            // Type 1 approves, 3 ignores and 2 refuses; any other type shows no toast but still
            // scrolls to the next topic.
            if (approveType == 1) {
                activity.showToast2(R.string.approve_topic_success_tips);
            } else if (approveType == 3) {
                activity.showToast2(R.string.approve_topic_ignore_tips);
            } else if (approveType == 2) {
                activity.showToast2(R.string.approve_topic_refuse_tips);
            }
            //scroll to next page
            activity.scrollToNextTopic();
        } else {
            if (!TextUtils.isEmpty(basicResp.getMessage())) {
                activity.showToast(basicResp.getMessage());
            } else {
                activity.showToast2(R.string.approve_topic_fail_tips);
            }

        }
    }
}
