/*
 * Requests new-message data and decodes the JSON reply into a RongImNewMessageRet, with the Volley
 * cache disabled.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.RongImNewMessageRet;

public class RongImNewMessageRequest extends BasicRequest {

	public RongImNewMessageRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected RongImNewMessageRet parseBody(String body) {
		// Gson throws JsonSyntaxException on malformed input, so a non-JSON reply never yields a
		// half-filled object.
		RongImNewMessageRet ret = new Gson().fromJson(body, RongImNewMessageRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
