/*
 * Volley error callback with an empty body: a failed request leaves the profile screen unchanged
 * and shows the user nothing.
 */
package com.kk.poem.activity;

import com.android.volley.VolleyError;

class NetUserInfoIgnoreErrorListener
    implements com.android.volley.Response.ErrorListener
{
    final NetUserInfoActivity activity;

    NetUserInfoIgnoreErrorListener(NetUserInfoActivity netuserinfoactivity)
    {
        activity = netuserinfoactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
    }
}
