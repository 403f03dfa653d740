/*
 * Background thread that performs one HttpPostUtil post of the url, params and file path, with the
 * owner's uploadCallback receiving progress; each call to UserInfoActionImpl.post starts a new
 * one.
 */
package com.kk.poem.net.upload2;

import com.kk.poem.util.HttpPostUtil;

import java.util.Map;

class UserInfoThread extends Thread {
    final UserInfoActionImpl owner;
    final Map params;
    final String url;
    final String payload;

    UserInfoThread(UserInfoActionImpl owner, String url, Map params, String filePath) {
        this.owner = owner;
        this.url = url;
        this.params = params;
        this.payload = filePath;
    }

    @Override
    public void run() {
        HttpPostUtil httpPostUtil = new HttpPostUtil();
        httpPostUtil.setListener(owner.uploadCallback);
        httpPostUtil.post(url, params, payload);
    }
}
