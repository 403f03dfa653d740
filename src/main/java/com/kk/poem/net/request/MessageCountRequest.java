/*
 * Requests message counts and decodes the reply into a MessageCountRet; caching is off, so the
 * counts come from the server on each send.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.MessageCountRet;

public class MessageCountRequest extends BasicRequest {

	public MessageCountRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected MessageCountRet parseBody(String body) {
		MessageCountRet ret = new Gson().fromJson(body, MessageCountRet.class);
		// Keys missing from the JSON leave their fields at default values.
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
