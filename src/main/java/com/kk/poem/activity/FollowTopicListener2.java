/*
 * Applies the result of a follow or unfollow request to the poetry screen. Status -597 opens login
 * and leaves followPending untouched. Any other status reads followPending to tell unfollow (true)
 * from follow (false), then clears it. On 200 it swaps the button image, shows a success toast and
 * stores follow status 0 or 1; otherwise it shows the matching failure toast.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.FollowTopicRet;

/** 成功关注或取消关注话题 */
class FollowTopicListener2 implements Response.Listener<FollowTopicRet> {
    final BBSViewPoetryActivity activity;

    FollowTopicListener2(BBSViewPoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(FollowTopicRet response) {
        if (response.getStatus() == -597) {
            activity.openLogin();
        } else {
            if (response.getStatus() == 200) {
                // 设置状态
                if (activity.followPending) {
                    // 取消关注操作
                    activity.followButton.setImageResource(R.drawable.bbs_bar_topic_add_slt);
                    activity.showToast2(R.string.unfollow_topic_success);
                    activity.topic.setFollowStatus(0);
                } else {
                    activity.followButton.setImageResource(R.drawable.bbs_bar_topic_unfollow_slt);
                    activity.showToast2(R.string.follow_poetry_success);
                    activity.topic.setFollowStatus(1);
                }
            } else {
                if (activity.followPending) {
                    activity.showToast2(R.string.unfollow_topic_fail);
                } else {
                    activity.showToast2(R.string.follow_topic_fail);
                }
            }
            activity.followPending = false;
        }
    }
}
