/*
 * Fetches a token reply and parses it into a RongImTokenRet; caching is off, so no earlier token
 * response is reused.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.RongImTokenRet;

public class RongImTokenRequest extends BasicRequest {

	public RongImTokenRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected RongImTokenRet parseBody(String body) {
		RongImTokenRet ret = new Gson().fromJson(body, RongImTokenRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		// Bridges the base-class hook to parseBody.
		return parseBody(json);
	}
}
