/*
 * Handles the server's reply to a phone-number check in the password-reset flow. On status 200
 * with data "true" it opens ValidatePhoneActivity for the stored number with the reset option and
 * closes the reset screen. Other statuses show a toast, open the registered dialog or only write a
 * log line. The activity and phone number come in through the constructor and are read when the
 * reply arrives.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.PhoneInfoResp;
import com.kk.poem.util.Logger3;

class ResetPasswordCheckListener implements Response.Listener<PhoneInfoResp> {
    final ResetPasswordActivity activity;

    final String phoneNumber; // 手机号码

    ResetPasswordCheckListener(ResetPasswordActivity act, String p) {
        activity = act;
        phoneNumber = p;
    }

    @Override
    public void onResponse(PhoneInfoResp response) {
        // Runs before any status check, so every response, including the -404 and unrecognised
        // ones, makes the inputs clickable again and hides the loading indicator.
        activity.applyFitsSystemWindows(true);
        activity.hideLoading();
        // A 200 reply whose data is anything but "true", null included, is only logged, with no
        // navigation and no message; the equals call on the literal stays null-safe.
        if (response.getStatus() == 200) {
            String d = response.getData();
            if ("true".equals(d)) {
                Intent intent = new Intent(activity, ValidatePhoneActivity.class);
                intent.putExtra("param_phone_number", phoneNumber);
                intent.putExtra("param_phone_option", "reset_password");
                activity.startActivity(intent);
                // Finishing after startActivity removes the reset screen from the back stack, so
                // Back from the next screen does not return here.
                activity.finish();
            } else {
                Logger3.log("response.isData():"+d);
            }
        } else if (response.getStatus() == -500) {
            Toast.makeText(activity,
                    R.string.network_disabled, Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -404) {
            // Status -404 is the only case that opens a dialog instead of a toast.
            activity.showRegisteredDialog();
        } else if (response.getStatus() == -400) {
            // Statuses -400 and -403 show the server's own message text unchanged.
            Toast.makeText(activity,
                    response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -403) {
            Toast.makeText(activity,
                    response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -405) {
            Toast.makeText(activity,
                    R.string.network_disabled, Toast.LENGTH_SHORT).show();
            Logger3.log("response.getStatus():"+ response.getStatus());
        } else {
            Logger3.log("response.getStatus():"+ response.getStatus());
        }
    }
}
