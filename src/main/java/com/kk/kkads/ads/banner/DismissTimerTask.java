package com.kk.kkads.ads.banner;

import android.os.Message;

import java.util.TimerTask;

/**
 * One tick of SplashAd2's countdown: takes a step off it and lets the handler report or end it.
 * Once the countdown has run out, this tick is the last.
 */
class DismissTimerTask extends TimerTask {
    final SplashAd2 owner;
    private final int step;

    DismissTimerTask(SplashAd2 owner, int step) {
        this.owner = owner;
        this.step = step;
    }

    @Override
    public void run() {
        // This runs on the Timer's thread. Only the handler's message carries the change to
        // SplashAd2.
        owner.statusCode -= step;
        // cancel() stops later runs only. This tick still sends its message, so the handler sees
        // statusCode below zero.
        if (owner.statusCode < 0) {
            cancel();
        }
        Message message = new Message();
        message.what = 1;
        owner.handler.sendMessage(message);
    }
}
