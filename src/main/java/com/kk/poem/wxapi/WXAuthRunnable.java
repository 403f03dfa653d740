/*
 * Runs on its own thread. It casts the response to SendAuth.Resp and passes its code to
 * WeixinLoginHelper's shared instance; a response of another class throws ClassCastException.
 */
package com.kk.poem.wxapi;

import com.kk.poem.data2.login.WeixinLoginHelper;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

class WXAuthRunnable implements Runnable {
    final WXEntryActivity activity;
    final BaseResp response;

    WXAuthRunnable(WXEntryActivity activity, BaseResp response) {
        this.activity = activity;
        this.response = response;
    }


    @Override
    public void run() {
        //wxlogin
        WeixinLoginHelper helper = WeixinLoginHelper.getInstance();
        helper.login(((SendAuth.Resp) response).code);
    }

}
