/*
 * Swallows failures of the group chat info request, so the header keeps its current member count
 * text.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** 群聊信息加载失败 */
class GroupChatIgnoreErrorListener implements Response.ErrorListener {
    final BBSViewGroupActivity activity;

    GroupChatIgnoreErrorListener(BBSViewGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // 群聊失败不提示
    }
}
