/*
 * Login error callback that sends message 101 to the activity's handler before it dismisses the
 * loading dialog and re-enables the inputs; it shows no toast of its own.
 */
package com.kk.poem.activity;

import com.android.volley.VolleyError;

class PhoneLoginNetErrorListener
    implements com.android.volley.Response.ErrorListener
{
    final PhoneLoginActivity activity;

    PhoneLoginNetErrorListener(PhoneLoginActivity phoneloginactivity)
    {
        activity = phoneloginactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        activity.handler.sendEmptyMessage(101);
        activity.dismissLoadingDialog();
        activity.setInputEnabled(true);
        if (volleyerror != null && volleyerror.networkResponse != null)
        {
        }
    }
}
