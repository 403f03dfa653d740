/*
 * Requests data returned as a PoemYuanwenRet with Volley's cache enabled, decoding the body
 * through Gson.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.PoemYuanwenRet;

public class PoemYuanwenRequest extends BasicRequest {

	public PoemYuanwenRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		// Caching is on, so Volley may answer a repeat of the same URL from its cache, subject to
		// the reply's HTTP cache headers.
		setShouldCache(true);
	}

	protected PoemYuanwenRet parseBody(String body) {
		PoemYuanwenRet ret = new Gson().fromJson(body, PoemYuanwenRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
