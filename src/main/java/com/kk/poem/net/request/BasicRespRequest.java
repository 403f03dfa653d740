/*
 * Generic request for replies in the common BasicResp shape; the body is parsed by Gson and
 * nothing is cached.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.BasicResp;

public class BasicRespRequest extends BasicRequest {

	public BasicRespRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected BasicResp parseBody(String body) {
		Gson gson = new Gson();
		// Fields of BasicResp that are not present in the JSON stay at their Java defaults.
		BasicResp resp = gson.fromJson(body, BasicResp.class);
		return resp;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}

}
