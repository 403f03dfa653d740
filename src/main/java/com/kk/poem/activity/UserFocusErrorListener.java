/*
 * On a failed follow-user request, shows the network-disabled toast; the article's follow status
 * is not changed.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class UserFocusErrorListener implements Response.ErrorListener {
    final BBSTopicDetailActivity activity;

    UserFocusErrorListener(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        activity.showToast2(R.string.network_disabled);
    }
}
