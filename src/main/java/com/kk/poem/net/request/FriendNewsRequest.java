/*
 * Fetches friend news and decodes the JSON body into a FriendNewsResp; caching is disabled and
 * parsing runs from parseJson into parseBody.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.FriendNewsResp;

public class FriendNewsRequest extends BasicRequest {

	public FriendNewsRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected FriendNewsResp parseBody(String body) {
		Gson gson = new Gson();
		// A new Gson instance is made for each parse, so nothing is carried between calls.
		FriendNewsResp news = gson.fromJson(body, FriendNewsResp.class);
		return news;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
