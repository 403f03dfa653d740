/*
 * Swallows failures of the group info request without any message, so the page keeps whatever
 * group and header it already shows.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** 群信息加载失败 */
class GroupInfoIgnoreErrorListener implements Response.ErrorListener {
    final BBSViewGroupActivity activity;

    GroupInfoIgnoreErrorListener(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // 群信息加载失败不提示
    }
}
