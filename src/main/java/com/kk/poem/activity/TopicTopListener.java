/*
 * Reports the result of pinning (type 1) or unpinning (type 0) a topic. A 200 reply shows the
 * matching success toast and updates that topic's pinned state on the screen. Status -596 toasts
 * that the group no longer exists. Any other status shows the server message, or the matching
 * failure toast when the message is empty.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

/** 话题置顶或取消置顶请求成功 */
class TopicTopListener implements Response.Listener<BasicResp> {
    final BBSViewGroupActivity activity;
    final int type;  // 类型 1-置顶，0-取消置顶
    final String topicId;

    TopicTopListener(BBSViewGroupActivity activity, int type, String topicId) {
        this.activity = activity;
        this.type = type;
        this.topicId = topicId;
    }

    @Override
    public void onResponse(BasicResp response) {
        if (response.getStatus()==200) {
            // A type other than 0 or 1 gets neither toast nor update, even on success.
            if (type == 1) {
                activity.showToast2(R.string.bbs_group_top_topic_success);
                activity.updateTopTopicState(topicId, type);
            } else if (type == 0) {
                activity.showToast2(R.string.bbs_group_down_topic_success);
                activity.updateTopTopicState(topicId, type);
            }
        } else {
            if (response.getStatus()==-596) {
                activity.showToast2(R.string.bbs_group_not_exists);
            } else {
                // 是否返回了错误信息
                if (!TextUtils.isEmpty(response.getMessage())) {
                    activity.showToast(response.getMessage());
                } else {
                    if (type == 1) {
                        activity.showToast2(R.string.bbs_group_top_topic_failed);
                    } else if (type == 0) {
                        activity.showToast2(R.string.bbs_group_down_topic_failed);
                    }
                }
            }
        }
    }
}
