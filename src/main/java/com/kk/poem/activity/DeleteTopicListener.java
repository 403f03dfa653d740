/*
 * Handles the group screen's topic-delete response: status 200 toasts success and removes the
 * topic by id, while any other status shows the server's message if it is non-empty, else a
 * generic failure toast.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

class DeleteTopicListener implements Response.Listener<BasicResp> {
    final BBSViewGroupActivity activity;
    final String topicId;

    DeleteTopicListener(BBSViewGroupActivity activity, String topicId) {
        this.activity = activity;
        this.topicId = topicId;
    }

    @Override
    public void onResponse(BasicResp basicResp) {
        if (basicResp.getStatus() == 200) {
            activity.showToast2(R.string.bbs_delete_success);
            activity.removeTopic(topicId);
        } else {
            if (!TextUtils.isEmpty(basicResp.getMessage())) {
                activity.showToast(basicResp.getMessage());
            } else {
                activity.showToast2(R.string.bbs_delete_fail);
            }
        }
    }
}
