/*
 * Volley success listener for a login request; its onResponse ignores the BasicResp and changes
 * nothing in the activity.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.BasicResp;

class LoginSuccessListener implements Response.Listener<BasicResp> {
    final LoginActivity activity;

    LoginSuccessListener(LoginActivity paramLoginActivity) {
        this.activity = paramLoginActivity;
    }

    @Override
    public void onResponse(BasicResp paramBasicResp) {
    }
}
