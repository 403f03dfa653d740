/*
 * Handles a failed phone validation request: fitsSystemWindows is set back to true, the loading
 * dialog is dismissed and a network-disabled toast appears; the VolleyError is not read.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

/**
 * Error handler for the phone validation request
 */
class ValidatePhoneNetworkErrorListener implements Response.ErrorListener {
	final ValidatePhoneActivity activity;
	ValidatePhoneNetworkErrorListener(ValidatePhoneActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		activity.applyFitsSystemWindows(true);
		activity.dismissLoadingDialog();
		Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
	}
}
