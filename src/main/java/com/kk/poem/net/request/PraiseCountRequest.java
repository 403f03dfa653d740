/*
 * Fetches praise counts without caching and maps the JSON body onto a PraiseCountRet through Gson.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.PraiseCountRet;

public class PraiseCountRequest extends BasicRequest {

	private static final String requestTag = "ArticlePraiseCountRequest";

	public PraiseCountRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected PraiseCountRet parseBody(String body) {
		PraiseCountRet ret = new Gson().fromJson(body, PraiseCountRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		// Forwards to parseBody; the PraiseCountRet reaches the base class typed as Object.
		return parseBody(json);
	}
}
