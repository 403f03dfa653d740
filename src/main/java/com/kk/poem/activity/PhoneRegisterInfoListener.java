/*
 * Handles the reply to a registration request. Loading is cleared and the buttons are re-enabled
 * before any branch, so every status leaves the form usable. A 200 reply with data opens
 * ValidatePhoneActivity for the stored number. Most other outcomes clear phoneNumber, but -400,
 * -403 and -405 keep it.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.kk.poem.net.netbean.PhoneInfoResp;
import com.kk.poem.util.Logger3;

class PhoneRegisterInfoListener
    implements com.android.volley.Response.Listener<PhoneInfoResp>
{
    final PhoneRegisterActivity activity;

    PhoneRegisterInfoListener(PhoneRegisterActivity phoneregisteractivity)
    {
        activity = phoneregisteractivity;
    }

    @Override
    public void onResponse(PhoneInfoResp phoneinforesp)
    {
        activity.dismissLoading();
        activity.setButtonsClickable(true);
        if (phoneinforesp.getStatus() == 200)
        {
            // A 200 reply with empty data counts as a failure: the number is cleared and only
            // logged, with no message to the user.
            String s = phoneinforesp.getData();
            if (!TextUtils.isEmpty(s))
            {
                Intent intent = new Intent(activity, ValidatePhoneActivity.class);
                // The number comes from the activity, not from the reply; the reply data is only
                // checked for being non-empty.
                intent.putExtra("param_phone_number", activity.phoneNumber);
                intent.putExtra("param_phone_option", "register");
                activity.startActivity(intent);
                return;
            }
            activity.phoneNumber = "";
            Logger3.log((new StringBuilder()).append("response.getData():").append(s).toString());
            return;
        }
        if (phoneinforesp.getStatus() == -400)
        {
            Toast.makeText(activity, phoneinforesp.getMessage(), 0).show();
            return;
        }
        if (phoneinforesp.getStatus() == -403)
        {
            Toast.makeText(activity, phoneinforesp.getMessage(), 0).show();
            return;
        }
        if (phoneinforesp.getStatus() == -405)
        {
            Logger3.log((new StringBuilder()).append("response.getStatus():").append(phoneinforesp.getStatus()).toString());
            return;
        }
        if (phoneinforesp.getStatus() == -802)
        {
            // The dialog receives the number before the next line clears it; reversing the two
            // would pass an empty string.
            activity.showAlreadyRegisteredDialog(activity.phoneNumber);
            activity.phoneNumber = "";
            return;
        }
        if (phoneinforesp.getStatus() == -500)
        {
            activity.phoneNumber = "";
            Toast.makeText(activity, com.kk.poem.R.string.network_disabled, 0).show();
            return;
        }
        activity.phoneNumber = "";
        Logger3.log((new StringBuilder()).append("response.getStatus():").append(phoneinforesp.getStatus()).toString());
    }
}
