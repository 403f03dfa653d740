/*
 * Applies the response to following or unfollowing an article's author. focusAction 1 means follow
 * and -1 unfollow; status 200 toasts success and sets the row's follow status to 2 or 1, status
 * -597 opens login, and other statuses toast a failure.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

class UserFocusListener implements Response.Listener<BasicResp> {
    final BBSTopicDetailActivity activity;
    final int focusAction;
    final int position;

    UserFocusListener(BBSTopicDetailActivity activity, int focusAction, int position) {
        this.activity = activity;
        this.focusAction = focusAction;
        this.position = position;
    }

    @Override
    public void onResponse(BasicResp basicRet) {
        if (basicRet.getStatus() == -597) {
            activity.openLogin();
        } else if (basicRet.getStatus() == 200) {
            // A focusAction other than 1 or -1 shows nothing and changes nothing.
            if (focusAction == 1) {
                activity.showToast2(R.string.user_focus_success);
                activity.updateFollowStatus(position, 2);
            } else if (focusAction == -1) {
                activity.showToast2(R.string.user_no_focus_success);
                activity.updateFollowStatus(position, 1);
            }
        } else {
            if (focusAction == 1) {
                activity.showToast2(R.string.user_focus_fail);
            } else if (focusAction == -1) {
                activity.showToast2(R.string.user_no_focus_fail);
            }
        }
    }
}
