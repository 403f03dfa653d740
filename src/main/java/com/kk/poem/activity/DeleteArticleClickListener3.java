/*
 * On click, sends a delete request for the detail screen's current article, with its id as the
 * articleId URL parameter. The paired response and error listeners handle the outcome.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.netbean.BasicResp;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.util.StringUtil;

import com.android.volley.Response;

class DeleteArticleClickListener3 implements View.OnClickListener {

	/**
	 * This field is package-visible so the response and error listeners can reach the activity
	 * through this owner.
	 */
	final PoemArticleDetailActivity activity;

	DeleteArticleClickListener3(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String url = StringUtil.setUrlParam("http://forum.example/api/article/delete.do", "articleId", activity.article.getArticleId());
		Response.Listener<BasicResp> listener = new DeleteArticleResponseListener(this);
		Response.ErrorListener errorListener = new DeleteArticleErrorListener3(this);
		BasicRespRequest request = new BasicRespRequest(url, listener, errorListener);
		// The request carries the page's tag, like the page's other requests.
		request.setRequestTag(activity.pageState.tag);
		request.enqueue();
	}
}
