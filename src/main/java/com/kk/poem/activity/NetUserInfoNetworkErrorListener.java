/*
 * Volley error callback for this profile screen: any failure shows a short network-unavailable
 * toast, and the error's details are not read.
 */
package com.kk.poem.activity;

import com.android.volley.VolleyError;

class NetUserInfoNetworkErrorListener
    implements com.android.volley.Response.ErrorListener
{
    final NetUserInfoActivity activity;

    NetUserInfoNetworkErrorListener(NetUserInfoActivity netuserinfoactivity)
    {
        activity = netuserinfoactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        activity.showToast(com.kk.poem.R.string.network_disabled);
    }
}
