/*
 * Sends a request through the shared base request class and maps its JSON reply onto an
 * AddReplyPoemArticleRet with Gson; the URL, listener and error listener pass unchanged to the
 * base constructor.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.AddReplyPoemArticleRet;

public class AddReplyPoemArticleRequest extends BasicRequest {

	public AddReplyPoemArticleRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		// Disables Volley's response cache, so each send goes to the network and no reply is
		// stored for later.
		setShouldCache(false);
	}

	protected AddReplyPoemArticleRet parseBody(String body) {
		AddReplyPoemArticleRet ret = new Gson().fromJson(body, AddReplyPoemArticleRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		return parseBody(json);
	}
}
