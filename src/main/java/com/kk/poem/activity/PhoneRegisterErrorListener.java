/*
 * Network failure callback for registration: makes the buttons clickable again, hides the loading
 * view and shows a short network-unavailable toast.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.VolleyError;

class PhoneRegisterErrorListener
    implements com.android.volley.Response.ErrorListener
{
    final PhoneRegisterActivity activity;

    PhoneRegisterErrorListener(PhoneRegisterActivity phoneregisteractivity)
    {
        activity = phoneregisteractivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        activity.setButtonsClickable(true);
        activity.dismissLoading();
        Toast.makeText(activity, com.kk.poem.R.string.network_disabled, 0).show();
    }
}
