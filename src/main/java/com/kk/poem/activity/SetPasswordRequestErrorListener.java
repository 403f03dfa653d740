package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

/**
 * Transport failures end the same way as a response: loading hidden, input enabled again, then the
 * generic message.
 */
class SetPasswordRequestErrorListener implements Response.ErrorListener {
    final SetPasswordActivity activity;

    SetPasswordRequestErrorListener(SetPasswordActivity act) {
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
