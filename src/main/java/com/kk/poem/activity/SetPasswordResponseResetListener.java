/*
 * Handles the set-password reply on the reset path with the same status groups as
 * SetPasswordResponseListener. Status 200 with data goes to onAccessToken, and listed errors show
 * the server message or the generic text. Two cases differ: -801 also clears the activity's phone,
 * and unknown statuses are not logged.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.PhoneInfoResp;
import com.kk.poem.util.Logger3;

class SetPasswordResponseResetListener implements Response.Listener<PhoneInfoResp> {
    final SetPasswordActivity activity;

    SetPasswordResponseResetListener(SetPasswordActivity act) {
        activity = act;
    }

    @Override
    public void onResponse(PhoneInfoResp response) {
        activity.hideLoading();
        int status = response.getStatus();
        if (status == 200) {
            String d = response.getData();
            // Null or empty data on a 200 reply gets the generic toast and a log line rather than
            // onAccessToken.
            if (!TextUtils.isEmpty(d)) {
                activity.onAccessToken(d);
            } else {
                Toast.makeText(activity,
                        R.string.network_disabled, Toast.LENGTH_SHORT)
                        .show();
                Logger3.log("response.getStatus():"+ response.getStatus());
            }
        } else if (status == -200 || status == -400 || status == -401
                || status == -305 || status == -404) {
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
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
            // After this, the activity's phone field holds an empty string rather than the earlier
            // number.
            activity.phone = "";
        } else {
            // Unknown statuses only show the generic text; unlike the empty-data case above,
            // nothing is logged.
            Toast.makeText(activity,
                    R.string.network_disabled, Toast.LENGTH_SHORT)
                    .show();
        }
        // Reached on every path, so input is always enabled again after a reply.
        activity.setInputEnabled(true);
    }
}
