package com.kk.poem.media;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 在流媒体播放时,为防止wifi断开而将wifi的锁状态控制为lock.
 */
public class WifiLockHelper {
    private WifiManager.WifiLock wifiLock;
    private WifiManager wifiManager;

    public WifiLockHelper(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifilock");
        // acquireLock runs on every play and resume, releaseLock once on stop: one release must free it.
        wifiLock.setReferenceCounted(false);
    }

    private boolean isLockHeld() { // wifi是否正被锁定
        return wifiLock.isHeld();
    }

    public void acquireLock() { // 锁定wifi资源
        wifiLock.acquire();
    }

    /**
     * Checks that the lock is held first, so extra release calls do nothing and do not throw.
     */
    public void releaseLock() { // 解除锁定wifi资源
        if (isLockHeld()) {
            wifiLock.release();
        }
    }
}
