/*
 * On a login request error it posts messages 110 and 101 to the activity handler, in that order.
 * It logs the HTTP status code under the network key only when the error carries a network
 * response.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.analytics.ErrorLogger;

class LoginErrorListener implements Response.ErrorListener {
    final LoginActivity activity;

    LoginErrorListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.handler.sendEmptyMessage(110);
        activity.handler.sendEmptyMessage(101);
        if (error != null && error.networkResponse != null) {
            ErrorLogger.logError(activity.getApplicationContext(), "bbs_login_error", activity.networkKey, String.valueOf(error.networkResponse.statusCode));
        }
    }
}
