/*
 * Sends the delete request for one server article when the confirm button is tapped, adding the
 * article id captured at construction as a URL parameter. The reply goes to
 * DeleteArticleResponseListener or DeleteArticleErrorListener, and both reach the fragment through
 * this object.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.util.StringUtil;

class DeleteArticleClickListener implements View.OnClickListener {
    final PoemRecordListFragment owner;
    final String articleId;

    DeleteArticleClickListener(PoemRecordListFragment owner, String articleId) {
        this.owner = owner;
        this.articleId = articleId;
    }

    @Override
    public void onClick(View v) {
        String articleId = this.articleId;
        String url = "http://bbs.poemsite.example/api/article/delete.do";

        url = StringUtil.setUrlParam(url, "articleId", articleId);
        BasicRespRequest deleteArticleRequest = new BasicRespRequest(url, new DeleteArticleResponseListener(this),
                new DeleteArticleErrorListener(this));

        // The request shares the fragment's request tag, so it is grouped with the fragment's
        // other requests.
        deleteArticleRequest.setTag(owner.requestState.tag);
        deleteArticleRequest.enqueue();
    }
}
