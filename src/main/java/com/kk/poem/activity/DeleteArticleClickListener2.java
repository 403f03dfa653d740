/*
 * Sends a delete request for one article ID when tapped. It hands itself to the success and error
 * listeners, so they can reach the activity and the row position.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.util.StringUtil;

/** 点击删除文章或评论 */
class DeleteArticleClickListener2 implements View.OnClickListener {
    final BBSViewPoetryActivity activity;
    final String articleId;
    final int position;

    DeleteArticleClickListener2(BBSViewPoetryActivity activity,
                                String articleId, int position) {
        this.activity = activity;
        this.articleId = articleId;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // 删除文章
        String url = StringUtil.setUrlParam("http://bbs.example/api/article/delete.do", "articleId", articleId);
        BasicRespRequest request = new BasicRespRequest(url,
                new DeleteArticleListener2(this),
                new DeleteArticleErrorListener2(this));
        request.enqueue();
    }
}
