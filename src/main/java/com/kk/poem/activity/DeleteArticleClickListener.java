/*
 * Sends the delete request for one article when tapped. The article id goes into the delete URL as
 * a query parameter, the request carries the data cache's tag, and its response goes to
 * DeleteArticleListener, which uses the stored position to remove the row.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.util.StringUtil;

class DeleteArticleClickListener implements View.OnClickListener {

    final BBSTopicDetailActivity activity;
    final String articleId;
    final int position;

    DeleteArticleClickListener(BBSTopicDetailActivity activity, String articleId, int position) {
        this.activity = activity;
        this.articleId = articleId;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String url = StringUtil.setUrlParam(
                "http://forum.example/api/article/delete.do", "articleId", articleId);
        BasicRespRequest request = new BasicRespRequest(url, new DeleteArticleListener(this),
                new DeleteArticleErrorListener(this));
        request.setRequestTag(activity.dataCache.tag);
        request.enqueue();
    }
}
