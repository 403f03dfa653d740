/*
 * Receives responses from the share API registered in WeiboShare's constructor and only logs them.
 * It sends no toast or analytics event.
 */
package com.kk.poem.app.share;

import android.util.Log;

class WeiboResponseListener implements com.sina.weibo.sdk.api.share.f.b {

    final WeiboShare owner;

    WeiboResponseListener(WeiboShare owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.sina.weibo.sdk.api.share.c baseResponse) {
        Log.d("newshare_", "SinaWeiboSharer: onResponse:" + baseResponse.toString());
    }

}
