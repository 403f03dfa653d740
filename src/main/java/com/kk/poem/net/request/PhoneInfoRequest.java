/*
 * Posts a parameter map and decodes the reply into a PhoneInfoResp; unlike the other requests here
 * it sets the HTTP method and parameters through the five-argument base constructor.
 */
package com.kk.poem.net.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.netbean.PhoneInfoResp;

import java.util.Map;

public class PhoneInfoRequest extends com.kk.poem.net.BasicRequest {

	public PhoneInfoRequest(String url, Map params, Response.Listener<PhoneInfoResp> listener, Response.ErrorListener errorListener) {
		// The params map goes to the base constructor together with POST; the listener is typed to
		// PhoneInfoResp.
		super(Request.Method.POST, url, params, listener, errorListener);
		setShouldCache(false);
	}

	protected PhoneInfoResp parseBody(String body) {
		PhoneInfoResp ret = new Gson().fromJson(body, PhoneInfoResp.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
