/*
 * Maps HttpPostUtil progress states for a user info post to UserInfoActionImpl messages. State 100
 * sends 301, 102 sends the parsed result as 302, and 103 sends 304 for no network or 303 for an
 * HTTP error. State 101 is ignored and other states are logged.
 */
package com.kk.poem.net.upload2;

import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kk.poem.net.netbean.BasicResp;
import com.kk.poem.util.HttpPostUtil;
import com.kk.poem.util.Logger3;

class UserInfoCallback implements HttpPostUtil.ProgressListener {
    final UserInfoActionImpl owner;

    UserInfoCallback(UserInfoActionImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int state, long current, long total, final int statusCode, final String content) {
        switch (state) {
        case 100: // 开始
            owner.handler.sendEmptyMessage(301);
            break;
        case 101: // 进行中
            break;
        case 103: // 结束
            // End code 2000 is HttpPostUtil.ERROR_CODE: the post failed with an exception (no network);
            // any other code is an HTTP error.
            if (statusCode == 2000) {
                owner.handler.sendEmptyMessage(304);
            } else {
                Message errorMsg = owner.handler.obtainMessage(303);
                errorMsg.arg1 = statusCode;
                owner.handler.sendMessage(errorMsg);
            }
            break;
        case 102: // 返回结果
            try {
                // status goes in arg1 and the message in obj only when non-empty, so the handler
                // turns a blank message into an empty string.
                BasicResp basicResp = new Gson().fromJson(content, BasicResp.class);
                int status = basicResp.getStatus();
                String msg = basicResp.getMessage();
                Message resultMsg = owner.handler.obtainMessage();
                resultMsg.what = 302;
                resultMsg.arg1 = status;
                if (!TextUtils.isEmpty(msg)) {
                    resultMsg.obj = msg;
                }
                resultMsg.sendToTarget();
            } catch (Exception e) {
                // 解析错误
                Message errorMsg = owner.handler.obtainMessage(303);
                // Malformed JSON, or a null basicResp from Gson on null or empty content, ends
                // here as error 303 carrying the HTTP status code.
                errorMsg.arg1 = statusCode;
                owner.handler.sendMessage(errorMsg);
            }
            break;
        default:
            Logger3.logUnknown();
            break;
        }
    }
}
