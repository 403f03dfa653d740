/*
 * Handles the reply to a set-password request. Status 200 with non-empty data passes that data to
 * onAccessToken. Listed error statuses show the server message, or the generic text when it is
 * empty. Any other status shows the generic text and logs it.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.PhoneInfoResp;
import com.kk.poem.util.Logger3;

class SetPasswordResponseListener implements Response.Listener<PhoneInfoResp> {
    final SetPasswordActivity activity;

    SetPasswordResponseListener(SetPasswordActivity act) {
        activity = act;
    }

    @Override
    public void onResponse(PhoneInfoResp response) {
        activity.hideLoading();
        // The status is read once and reused by every comparison below.
        int status = response.getStatus();
        if (status == 200) {
            String d = response.getData();
            // A 200 reply with null or empty data counts as a failure and gets the generic toast
            // plus a log line.
            if (!TextUtils.isEmpty(d))  {
                activity.onAccessToken(d);
            } else {
                Toast.makeText(activity,
                        R.string.network_disabled, Toast.LENGTH_SHORT)
                        .show();
                Logger3.log("response.getStatus():"+ response.getStatus());
            }
        } else if (status == -200 || status == -400 || status == -401
                || status == -305 || status == -404) {
            // Example: status -401 with an empty message shows network_disabled; with "wrong code"
            // it shows "wrong code".
            if (!TextUtils.isEmpty(response.getMessage())) {
                Toast.makeText(activity,
                        response.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(activity,
                        R.string.network_disabled, Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (status == -801) {
            // Status -801 shows the server message as given, with no fallback to the generic text.
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity,
                    R.string.network_disabled, Toast.LENGTH_SHORT)
                    .show();
            Logger3.log("response.getStatus():"+ response.getStatus());
        }
        // Runs after every branch, so input is always enabled again once a response arrives.
        activity.setInputEnabled(true);
    }
}
