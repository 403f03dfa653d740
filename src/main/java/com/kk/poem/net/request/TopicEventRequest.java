/*
 * Fetches topic events, bypassing Volley's cache, and parses the reply into a TopicEventRet.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.TopicEventRet;

public class TopicEventRequest extends BasicRequest {

	public TopicEventRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected TopicEventRet parseBody(String body) {
		TopicEventRet ret = new Gson().fromJson(body, TopicEventRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		// Base-class hook; parseBody does the actual conversion.
		return parseBody(json);
	}
}
