/*
 * Fetches a list of users and maps the JSON reply to a FocusUserListRet, with Volley caching
 * switched off.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.FocusUserListRet;

public class FocusUserListRequest extends BasicRequest {

	public FocusUserListRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected FocusUserListRet parseBody(String body) {
		FocusUserListRet ret = new Gson().fromJson(body, FocusUserListRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		// The base-class signature returns Object; the runtime type is FocusUserListRet, or null
		// when Gson yields null.
		return parseBody(json);
	}
}
