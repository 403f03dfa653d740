/*
 * Volley error listener for a login request; onErrorResponse ignores the error and changes nothing
 * in the activity.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginErrorListener2 implements Response.ErrorListener {
    final LoginActivity activity;

    LoginErrorListener2(LoginActivity paramLoginActivity) {
        this.activity = paramLoginActivity;
    }

    @Override
    public void onErrorResponse(VolleyError paramVolleyError) {
    }
}
