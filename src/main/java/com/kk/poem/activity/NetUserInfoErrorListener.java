/*
 * Volley error callback for profile requests: every failure, whatever its cause, is reported only
 * as a short network-unavailable toast, and the error object is not inspected.
 */
package com.kk.poem.activity;

import com.android.volley.VolleyError;

class NetUserInfoErrorListener
    implements com.android.volley.Response.ErrorListener
{
    final NetUserInfoActivity activity;

    NetUserInfoErrorListener(NetUserInfoActivity netuserinfoactivity)
    {
        activity = netuserinfoactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        activity.showToast(com.kk.poem.R.string.network_disabled);
    }
}
