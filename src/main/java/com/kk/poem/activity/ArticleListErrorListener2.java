/*
 * Handles failure of a comment list request. Type 1 only moves the screen to state 3. Any other
 * type hides the loading footer if it is showing and shows the network-disabled toast.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

/** 请求文章评论列表失败 */
class ArticleListErrorListener2 implements Response.ErrorListener {
    final BBSViewPoetryActivity activity;
    final int type; // 请求类别

    ArticleListErrorListener2(BBSViewPoetryActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (type==1) {
            activity.showState(3);
        } else {
            if (activity.adapter.isFooterVisible()) {
                activity.adapter.setFooterVisible(false);
            }
            activity.showToast2(R.string.network_disabled);
        }
    }
}
