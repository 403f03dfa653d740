/*
 * Requests a comment list and decodes the JSON reply into an ArticleCommentListRet, leaving the
 * network side to the base class.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.ArticleCommentListRet;

public class ArticleCommentListRequest extends BasicRequest {

	public ArticleCommentListRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected ArticleCommentListRet parseBody(String body) {
		// A fresh Gson per call; keys absent from the JSON leave the matching fields at their
		// defaults, and unknown keys are ignored.
		ArticleCommentListRet ret = new Gson().fromJson(body, ArticleCommentListRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
