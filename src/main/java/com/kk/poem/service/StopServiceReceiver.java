/*
 * Stops the owning PlayService when the stop-play broadcast arrives, but only if its player is
 * null or is neither loading nor active. Otherwise the broadcast is ignored and playback
 * continues.
 */
package com.kk.poem.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * StopService 广播接收器
 * - 收到广播时，若播放器空闲则结束service
 */
class StopServiceReceiver extends BroadcastReceiver {
    final PlayService service;

    StopServiceReceiver(PlayService service){
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.kk.poem.action.broadcast_stop_play_service")) {
            if(service.player != null){
                // 未在播放时才结束自己
                if(!service.player.isLoading() && !service.player.isPlayerActive()){
                    service.stopSelf();
                }
            }
            else{
                // With no player nothing can be playing, so the service stops at once.
                service.stopSelf();
            }
        }
    }
}
