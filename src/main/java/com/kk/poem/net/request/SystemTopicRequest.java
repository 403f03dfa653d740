/*
 * Fetches system topics with Volley's cache disabled and converts the JSON body into a
 * SystemTopicRet with Gson.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.SystemTopicRet;

public class SystemTopicRequest extends BasicRequest {

	private static final String requestTag = "SystemTopicRequest";

	public SystemTopicRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected SystemTopicRet parseBody(String body) {
		SystemTopicRet ret = new Gson().fromJson(body, SystemTopicRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		// Delegates to parseBody, whose concrete return type is SystemTopicRet.
		return parseBody(json);
	}
}
