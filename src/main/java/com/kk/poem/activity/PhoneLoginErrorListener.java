/*
 * Network failure callback for phone login: hides the loading dialog, re-enables the inputs so the
 * user can try again, and shows a short network-unavailable toast.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.VolleyError;

class PhoneLoginErrorListener
    implements com.android.volley.Response.ErrorListener
{
    final PhoneLoginActivity activity;

    PhoneLoginErrorListener(PhoneLoginActivity phoneloginactivity)
    {
        activity = phoneloginactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        activity.dismissLoadingDialog();
        activity.setInputEnabled(true);
        Toast.makeText(activity, com.kk.poem.R.string.network_disabled, 0).show();
    }
}
