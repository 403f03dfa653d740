/*
 * Handles the server answer after a phone verification code is submitted from
 * ValidatePhoneActivity. It first restores the window layout and closes the loading dialog, then
 * branches on the status. Status 200 with data "true" opens SetPasswordActivity carrying the phone
 * number, option and code. Status -600 clears the code field and shows the server's message, -601
 * shows the message only, and every other status shows network_disabled.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.PhoneInfoResp;
import com.kk.poem.util.Logger3;

class PhoneValidationListener implements Response.Listener<PhoneInfoResp> {

    final ValidatePhoneActivity activity;
    /**
     * The code the user submitted, forwarded to SetPasswordActivity on success.
     */
    final String messageCode;

    PhoneValidationListener(ValidatePhoneActivity activity, String messageCode) {
        this.activity = activity;
        this.messageCode = messageCode;
    }

    @Override
    public void onResponse(PhoneInfoResp response) {
        activity.applyFitsSystemWindows(true);
        activity.dismissLoadingDialog();
        if (response.getStatus() == 200) {
            final String data = response.getData();
            // The data must be exactly the string "true". Status 200 with any other data only logs
            // the status and leaves the user on this screen.
            if (!TextUtils.isEmpty(data) && "true".equals(data)) {
                Intent setPasswdIntent = new Intent(activity, SetPasswordActivity.class);
                setPasswdIntent.putExtra("param_phone_number", activity.phoneNumber);
                setPasswdIntent.putExtra("param_phone_option", activity.phoneOption);
                setPasswdIntent.putExtra("param_phone_message_code", messageCode);
                activity.startActivity(setPasswdIntent);
            } else {
                Logger3.log("response.getStatus():" + response.getStatus());
            }
        } else if (response.getStatus() == -600)
        {
            // The code field is cleared for -600 only; -601 keeps what was typed.
            activity.codeInput.setText("");
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getStatus() == -601)
        {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
        }
        else if (response.getStatus() == -500)
        {
            Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        }
        else {
            // Unlisted statuses show the same toast as -500 but are also logged.
            Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            Logger3.log("response.getStatus():" + response.getStatus());
        }
    }
}
