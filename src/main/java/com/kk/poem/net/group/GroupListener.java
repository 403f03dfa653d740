package com.kk.poem.net.group;

/**
 * Receives the progress of a group post on the thread that created the GroupActionImpl.
 */
public interface GroupListener {
	void onStart();

	/**
	 * onResult gets the reply's code and message; onFailure gets only a status code.
	 */
	void onResult(int code, String message);

	void onFailure(int statusCode);

	void onNetworkDisabled();
}
