/*
 * Handles the phone validation reply. The layout and the loading dialog are restored first,
 * whatever the status, and only a 200 reply with non-empty data starts the countdown.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.PhoneInfoResp;
import com.kk.poem.util.Logger3;

/**
 * Response handler for the phone validation request
 */
class ValidatePhoneResponseListener implements Response.Listener<PhoneInfoResp> {
	final ValidatePhoneActivity activity;
	ValidatePhoneResponseListener(ValidatePhoneActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResponse(PhoneInfoResp response) {
		activity.applyFitsSystemWindows(true);
		activity.dismissLoadingDialog();
		if (response.getStatus() == 200) {
			String data = response.getData();
			// A 200 reply with null or empty data is only logged, so no countdown starts.
			if(!TextUtils.isEmpty(data)) {
				activity.startCountDown();
			} else {
				Logger3.log("response.isData():" + data);
			}
		} else if(response.getStatus() == -403) {
			// -403 shows the server's own message, -500 shows the network toast, and -405 or any
			// other status is only logged.
			Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
		} else if(response.getStatus() == -405) {
			Logger3.log("response.getStatus():" + response.getStatus());
		} else if(response.getStatus() == -500) {
			Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
		} else {
			Logger3.log("response.getStatus():" + response.getStatus());
		}
	}
}
