package com.kk.poem.presenter;

/**
 * Callback pair with no arguments, so a listener cannot tell which share ended.
 */
public interface ShareStateListener {

	void onSuccess();
	
	void onFailure();
}
