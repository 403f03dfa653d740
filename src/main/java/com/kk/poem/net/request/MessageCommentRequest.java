/*
 * Fetches comment messages uncached and maps the JSON reply onto a MessageCommentRet through Gson.
 */
package com.kk.poem.net.request;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.kk.poem.net.BasicRequest;
import com.kk.poem.net.netbean.MessageCommentRet;

public class MessageCommentRequest extends BasicRequest {

	public MessageCommentRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setShouldCache(false);
	}

	protected MessageCommentRet parseBody(String body) {
		MessageCommentRet ret = new Gson().fromJson(body, MessageCommentRet.class);
		return ret;
	}

	@Override
	protected Object parseJson(String json) {
		// parseJson is the base-class entry point; parseBody keeps the concrete return type.
		return parseBody(json);
	}
}
