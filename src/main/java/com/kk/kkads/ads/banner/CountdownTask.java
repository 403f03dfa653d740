package com.kk.kkads.ads.banner;

import android.os.Message;

import java.util.TimerTask;

/**
 * One tick of the splash countdown: takes a step off it and lets the handler show or end it. Once
 * the countdown has run out, this tick is the last.
 */
class CountdownTask extends TimerTask {
    final SplashAd splashAd;
    private final int step;

    CountdownTask(SplashAd splashAd, int step) {
        this.splashAd = splashAd;
        this.step = step;
    }

    @Override
    public void run() {
        // This runs on the Timer's thread. Only the handler's message carries the change to the
        // splash.
        splashAd.countdown -= step;
        // cancel() stops later runs only. This tick still sends its message, so the handler sees
        // the count below zero.
        if (splashAd.countdown < 0) {
            cancel();
        }
        Message message = new Message();
        message.what = 1;
        splashAd.timeoutHandler.sendMessage(message);
    }
}
