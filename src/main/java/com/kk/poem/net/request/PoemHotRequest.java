/*
 * Works like PoemHotBannerRequest but for a PoemHotRet: caching off, a Gson parse, then the raw
 * body copied onto the result.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.PoemHotRet;

public class PoemHotRequest extends BasicRequest {

	public PoemHotRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected PoemHotRet parseBody(String body) {
		PoemHotRet ret = new Gson().fromJson(body, PoemHotRet.class);
		// setJson runs after fromJson, so the raw text lands on the object Gson has just built.
		ret.setJson(body);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
