/*
 * Handles the phone login reply. On 200 the data string goes to loginWithToken and the loading
 * dialog stays up. For the listed error codes the loading state is cleared and the server's
 * message is shown. Any other code shows the generic network text.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.kk.poem.net.netbean.PhoneInfoResp;

class PhoneLoginInfoListener
    implements com.android.volley.Response.Listener<PhoneInfoResp>
{
    final PhoneLoginActivity activity;

    PhoneLoginInfoListener(PhoneLoginActivity phoneloginactivity)
    {
        activity = phoneloginactivity;
    }

    @Override
    public void onResponse(PhoneInfoResp phoneinforesp)
    {
        int i = phoneinforesp.getStatus();
        if (i == 200)
        {
            String data = phoneinforesp.getData();
            activity.loginWithToken(data);
            return;
        }
        // For these four codes the server's message is shown as it is; any other code, such as
        // -500, falls through to the generic toast.
        if (i == -200 || i == -400 || i == -305 || i == -404)
        {
            activity.dismissLoadingDialog();
            activity.setInputEnabled(true);
            Toast.makeText(activity, phoneinforesp.getMessage(), 0).show();
            return;
        }
        activity.dismissLoadingDialog();
        activity.setInputEnabled(true);
        Toast.makeText(activity, com.kk.poem.R.string.network_disabled, 0).show();
    }
}
