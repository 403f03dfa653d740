/*
 * Loads praise messages, turning the JSON body into a MessagePraiseRet with Gson, with Volley's
 * cache disabled.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.MessagePraiseRet;

public class MessagePraiseRequest extends BasicRequest {

	public MessagePraiseRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected MessagePraiseRet parseBody(String body) {
		MessagePraiseRet ret = new Gson().fromJson(body, MessagePraiseRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		// Forwards to parseBody and hands back its result as Object.
		return parseBody(json);
	}
}
