/*
 * Drives the resend countdown: each message ticks it down, or at zero resets it to 60 and swaps
 * the countdown view for the resend button.
 */
package com.kk.poem.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Countdown handler on validate phone screen
 */
class CountdownHandler extends Handler {
	final ValidatePhoneActivity activity;
	CountdownHandler(ValidatePhoneActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		if(activity.remainingSeconds <= 0) {
			activity.remainingSeconds = 60;
			activity.countDownView.setVisibility(View.GONE);
			activity.resendButton.setVisibility(View.VISIBLE);
		} else {
			// Example: at 1, startCountDown runs and the value becomes 0; the next message takes
			// the reset branch.
			activity.startCountDown();
			activity.remainingSeconds--;
		}
	}
}
