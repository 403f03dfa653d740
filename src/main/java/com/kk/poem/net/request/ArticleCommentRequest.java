/*
 * Fetches comment data uncached and parses the body into an ArticleCommentRet with Gson, sharing
 * that result type with ArticleCommentPostRequest.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.ArticleCommentRet;

public class ArticleCommentRequest extends BasicRequest {

	public ArticleCommentRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected ArticleCommentRet parseBody(String body) {
		// Malformed JSON makes Gson throw JsonSyntaxException out of this method rather than
		// return a partial object.
		ArticleCommentRet ret = new Gson().fromJson(body, ArticleCommentRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
