/*
 * On any Volley error for a set-password request, hides loading, re-enables input and shows the
 * generic network-disabled toast. The error object is not read.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class SetPasswordRequestErrorHandler implements Response.ErrorListener {
    final SetPasswordActivity activity;

    SetPasswordRequestErrorHandler(SetPasswordActivity act) {
        activity = act;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideLoading();
        activity.setInputEnabled(true);
        Toast.makeText(activity,
                R.string.network_disabled, Toast.LENGTH_SHORT)
                .show();
    }
}
