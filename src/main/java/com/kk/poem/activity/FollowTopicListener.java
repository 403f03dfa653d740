/*
 * Applies the response to following or unfollowing the topic. Status -597 opens login and leaves
 * followPending as it is; any other status either updates the button, hint and topic follow status
 * on 200 or shows a failure hint, then clears followPending.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.FollowTopicRet;

class FollowTopicListener implements Response.Listener<FollowTopicRet> {

    final BBSTopicDetailActivity activity;

    FollowTopicListener(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(FollowTopicRet followTopicRet) {
        if (followTopicRet.getStatus() == -597) {
            activity.openLogin();
        } else {
            if (followTopicRet.getStatus() == 200) {
                // followPending true is handled as an unfollow (status 0, normal icon) and false
                // as a follow (status 1, followed icon).
                if (activity.followPending) {
                    activity.headerViews.followButton.setImageResource(R.drawable.topic_focus_normal);
                    activity.showFocusHint(R.string.unfollow_topic_success);
                    activity.topic.setFollowStatus(0);
                } else {
                    activity.headerViews.followButton.setImageResource(R.drawable.topic_focus_already);
                    activity.showFocusHint(R.string.follow_topic_success);
                    activity.topic.setFollowStatus(1);
                }
            } else {
                if (activity.followPending) {
                    activity.showFocusHint(R.string.unfollow_topic_fail);
                } else {
                    activity.showFocusHint(R.string.follow_topic_fail);
                }
            }
            activity.followPending = false;
        }
    }
}
