package com.kk.poem.presenter;

/**
 * Told when a third-party login starts and when it ends, so the screen can show and hide its
 * progress; it does not tell which login ended or how.
 */
public interface ShareStateListener {

	void onLoginStart();
	
	void onLoginEnd();
}
