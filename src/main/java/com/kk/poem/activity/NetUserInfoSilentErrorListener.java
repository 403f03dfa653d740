/*
 * Error callback with an empty body: the failed request is dropped and the profile screen changes
 * nothing and shows nothing.
 */
package com.kk.poem.activity;

import com.android.volley.VolleyError;

class NetUserInfoSilentErrorListener
    implements com.android.volley.Response.ErrorListener
{
    final NetUserInfoActivity activity;

    NetUserInfoSilentErrorListener(NetUserInfoActivity netuserinfoactivity)
    {
        activity = netuserinfoactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
    }
}
