/*
 * Requests one page of articles, bypassing Volley's cache, and decodes the JSON body into an
 * ArticlePageRet.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.ArticlePageRet;

public class ArticlePageRequest extends BasicRequest {

	public ArticlePageRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected ArticlePageRet parseBody(String body) {
		ArticlePageRet ret = new Gson().fromJson(body, ArticlePageRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		// Delegates to parseBody so the Gson step lives in one method with a concrete return type.
		return parseBody(json);
	}
}
