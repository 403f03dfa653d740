/*
 * Handles the server reply to approving or refusing a group-join request on a user's profile. On
 * status 200 it shows the toast for the action, hides the request bar and shows the follow bar. On
 * any other status it shows the server's message, or a generic failure text when that message is
 * empty.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.net.netbean.BasicResp;

class ApproveResultListener
    implements com.android.volley.Response.Listener<BasicResp>
{
    final NetUserInfoActivity activity;
    /**
     * 1 selects the agreed toast and 2 the refused toast; any other value still swaps the bars on
     * success but shows no toast.
     */
    final int action;

    ApproveResultListener(NetUserInfoActivity netuserinfoactivity, int i)
    {
        activity = netuserinfoactivity;
        action = i;
    }

    @Override
    public void onResponse(BasicResp basicresp)
    {
        // A null reply is ignored, so the request bar stays visible and nothing is shown.
        if (basicresp != null)
        {
            if (basicresp.getStatus() == 200)
            {
                if (action == 1)
                {
                    activity.showToast(com.kk.poem.R.string.agreed);
                } else
                if (action == 2)
                {
                    activity.showToast(com.kk.poem.R.string.refused);
                }
                activity.agreeJoinGroupLayout.setVisibility(8);
                activity.followLayout.setVisibility(0);
            } else
            if (!TextUtils.isEmpty(basicresp.getMessage()))
            {
                activity.showToast(basicresp.getMessage());
                return;
            } else
            {
                activity.showToast(com.kk.poem.R.string.approve_topic_fail_tips);
                return;
            }
        }
    }
}
