/*
 * Runs on the timer thread and only posts message 1 to the BannerAd handler, so the image switch
 * happens on the handler's thread; after a close it cancels itself.
 */
package com.kk.kkads.ads.banner;

import android.os.Message;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
    final BannerAd bannerAd;

    RefreshTask(BannerAd bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public void run() {
        if (!bannerAd.closed) {
            Message message = new Message();
            message.what = 1;
            bannerAd.handler.sendMessage(message);
        } else {
            bannerAd.refreshTask.cancel();
        }
    }
}
