/*
 * Shows the result of reporting a user: the success text on status 200, otherwise the server's
 * message when it is non-empty, otherwise a generic failure text.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.kk.poem.net.netbean.BasicResp;

class ReportResultListener
    implements com.android.volley.Response.Listener<BasicResp>
{
    final NetUserInfoActivity activity;

    ReportResultListener(NetUserInfoActivity netuserinfoactivity)
    {
        activity = netuserinfoactivity;
    }

    @Override
    public void onResponse(BasicResp basicresp)
    {
        if (basicresp.getStatus() == 200)
        {
            activity.showToast(com.kk.poem.R.string.bbs_report_success);
            return;
        }
        if (!TextUtils.isEmpty(basicresp.getMessage()))
        {
            activity.showToast(basicresp.getMessage());
            return;
        }
        activity.showToast(com.kk.poem.R.string.bbs_report_failed);
    }
}
