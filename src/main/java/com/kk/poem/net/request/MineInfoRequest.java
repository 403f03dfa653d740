/*
 * Requests data returned as a MineInfoRet, parsing the JSON body with Gson, with Volley's cache
 * switched off.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.MineInfoRet;

public class MineInfoRequest extends BasicRequest {

	public MineInfoRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		// A stored reply is never served, so each send reflects the server's state at that moment.
		setShouldCache(false);
	}

	protected MineInfoRet parseBody(String body) {
		MineInfoRet ret = new Gson().fromJson(body, MineInfoRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
