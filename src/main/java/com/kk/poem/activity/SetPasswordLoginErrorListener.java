/*
 * On a failed login request, posts message 101 to the activity's handler, then hides loading and
 * re-enables input so the user can retry.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SetPasswordLoginErrorListener implements Response.ErrorListener {
    final SetPasswordActivity activity;

    SetPasswordLoginErrorListener(SetPasswordActivity act) {
        activity = act;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.handler.sendEmptyMessage(101);
        activity.hideLoading();
        activity.setInputEnabled(true);
        if (error != null && error.networkResponse != null) {
        }
    }
}
