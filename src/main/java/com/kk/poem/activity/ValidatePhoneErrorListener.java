/*
 * On any Volley error from phone validation, sets fitsSystemWindows back to true, closes the
 * loading dialog and shows the network-disabled toast, so the dialog does not stay up after a
 * failure.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

/**
 * Error handler for validate phone
 */
class ValidatePhoneErrorListener implements Response.ErrorListener {
	final ValidatePhoneActivity activity;
	ValidatePhoneErrorListener(ValidatePhoneActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		activity.applyFitsSystemWindows(true);
		activity.dismissLoadingDialog();
		Toast.makeText(activity, R.string.network_disabled, Toast.LENGTH_SHORT).show();
	}
}
