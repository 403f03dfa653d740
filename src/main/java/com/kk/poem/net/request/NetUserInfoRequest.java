/*
 * Requests user information and maps the JSON body onto a NetUserInfoRet; the request is not
 * cached.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.NetUserInfoRet;

public class NetUserInfoRequest extends BasicRequest {

	public NetUserInfoRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected NetUserInfoRet parseBody(String body) {
		NetUserInfoRet ret = new Gson().fromJson(body, NetUserInfoRet.class);
		// Gson creates the object reflectively and fills the fields whose names match JSON keys.
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
