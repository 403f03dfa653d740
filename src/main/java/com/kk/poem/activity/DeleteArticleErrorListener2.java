/*
 * On a failed delete request, shows the network-disabled toast through the activity held by the
 * click listener that sent it.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

/** 删除文章或评论请求失败 */
class DeleteArticleErrorListener2 implements Response.ErrorListener {
    final DeleteArticleClickListener2 parent;

    DeleteArticleErrorListener2(DeleteArticleClickListener2 listener) {
        this.parent = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        parent.activity.showToast2(R.string.network_disabled);
    }
}
