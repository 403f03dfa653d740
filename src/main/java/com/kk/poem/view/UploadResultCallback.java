/*
 * Translates HttpPostUtil progress reports into uploadState changes and messages for the dialog's
 * UploadHandler. State 100 sets the uploading state and shows the hint, 101 keeps the uploading
 * state, 102 parses the server reply with Gson, and 103 reports a failure. Both 102 and 103 reset
 * uploadState to 0. Other states are ignored.
 */
package com.kk.poem.view;

import android.os.Message;
import android.text.TextUtils;

import com.kk.poem.net.netbean.AddReplyPoemArticleRet;
import com.kk.poem.net.netbean.BasicResp;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.util.HttpPostUtil;

class UploadResultCallback implements HttpPostUtil.ProgressListener {

    final RecordUploadDialog host;

    UploadResultCallback(RecordUploadDialog host) {
        this.host = host;
    }

    @Override
    public void onProgress(int state, long uploadSize, long totalSize,
            int httpStatus, String message) {
        switch (state) {
        case 100: {
            host.handler.sendEmptyMessage(100);
            host.uploadState = 1;
        }
            break;
        case 101: {
            host.uploadState = 1;
        }
            break;
        case 102: {
            host.uploadState = 0;
            int code = 0;
            String errMsg = "";
            PoemArticle article = null;
            try {
                com.google.gson.Gson parser = new com.google.gson.Gson();
                // The reply is first read as BasicResp for its status and message. Only on status
                // 200 with non-null data is it parsed again as AddReplyPoemArticleRet to get the
                // article.
                BasicResp resp = parser.fromJson(message,
                        BasicResp.class);
                code = resp.getStatus();
                errMsg = resp.getMessage();
                Object data = resp.getData();
                if (code == 200) {
                    if (data != null) {
                        AddReplyPoemArticleRet addRet = parser.fromJson(
                                message,
                                AddReplyPoemArticleRet.class);
                        errMsg = addRet.getMessage();
                        article = addRet.getData().getVo();
                    }
                }
                Message msg = host.handler.obtainMessage();
                msg.what = 2001;
                msg.arg1 = code;
                // An article takes precedence over the text. With neither, obj stays null and the
                // handler shows the generic failure toast.
                if (article != null) {
                    msg.obj = article;
                } else if (!TextUtils.isEmpty(errMsg)) {
                    msg.obj = errMsg;
                }
                msg.sendToTarget();
            } catch (Exception e) {
                Message msg = host.handler.obtainMessage(2002);
                msg.arg1 = httpStatus;
                host.handler.sendMessage(msg);

            }
        }
            break;
        // On this path the handler shows the network toast only when the HTTP status is 2000, and
        // the code-tagged failure text otherwise.
        case 103: {
            host.uploadState = 0;
            Message msg = host.handler.obtainMessage(2002);
            msg.arg1 = httpStatus;
            host.handler.sendMessage(msg);
        }
            break;

        default:
            break;
        }
    }
}
