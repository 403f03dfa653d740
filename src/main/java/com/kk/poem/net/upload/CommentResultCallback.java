package com.kk.poem.net.upload;

/**
 * Receives the progress of an article post; a successful result is the created Article, or the
 * server's message as a String.
 */
public interface CommentResultCallback {
	void onStart();

	/**
	 * Tell the two result types apart with instanceof: Article or String.
	 */
	void onResult(int code, Object result);

	void onFailure(int statusCode);

	void onNetworkDisabled();
}
