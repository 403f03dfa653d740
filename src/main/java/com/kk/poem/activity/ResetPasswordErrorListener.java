/*
 * Handles a failed Volley request on the reset screen. It restores the inputs' clickable state and
 * hides loading, as a reply does, then shows the generic network-disabled toast whatever the error
 * was.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class ResetPasswordErrorListener implements Response.ErrorListener {
    final ResetPasswordActivity activity;

    ResetPasswordErrorListener(ResetPasswordActivity act) {
        activity = act;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.applyFitsSystemWindows(true);
        activity.hideLoading();
        Toast.makeText(activity,
                R.string.network_disabled, Toast.LENGTH_SHORT)
                .show();
    }
}
