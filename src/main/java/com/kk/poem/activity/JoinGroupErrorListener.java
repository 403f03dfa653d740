/*
 * On a failed join-group request, only shows the network-disabled toast; the group's join status
 * is left as it was.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

/** 加入群请求失败 */
class JoinGroupErrorListener implements Response.ErrorListener {
    final BBSViewGroupActivity activity;
    JoinGroupErrorListener(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showToast2(R.string.network_disabled);
    }
}
