/*
 * Requests poem article comments and parses the JSON body into a PoemArticleCommentRet; it does
 * not call setShouldCache, so caching stays as the base constructor set it.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.PoemArticleCommentRet;

public class PoemArticleCommentRequest extends BasicRequest {

	public PoemArticleCommentRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	protected PoemArticleCommentRet parseBody(String body) {
		PoemArticleCommentRet ret = new Gson().fromJson(body, PoemArticleCommentRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		// Delegates to parseBody; the returned Object is a PoemArticleCommentRet.
		return parseBody(json);
	}
	
}
