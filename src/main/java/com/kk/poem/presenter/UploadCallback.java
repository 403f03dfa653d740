/*
 * Maps upload progress codes to messages on the presenter's ShareUiHandler: start, failure, or a
 * parsed reply that becomes success with the returned uri, or failure. The literal message codes
 * 100, 200 and 300 match SharePresenter's MSG_START, MSG_SUCCESS and MSG_FAILURE.
 */
package com.kk.poem.presenter;

import android.os.Message;

import com.kk.poem.bean.PoemPictureUploadRet;
import com.kk.poem.util.HttpPostUtil;

class UploadCallback implements HttpPostUtil.ProgressListener {

    final SharePresenter share;

    UploadCallback(SharePresenter share) {
        this.share = share;
    }

    @Override
    public void onProgress(int progress, long already, long max,
                           int fileCount, String data) {
        // 100: upload started, 102: upload finished with a response, 103: upload failed
        switch (progress) {
        case 100:
            Message start = share.handler.obtainMessage(100);
            share.handler.sendMessage(start);
            break;
        case 103:
            Message failure = share.handler.obtainMessage(300);
            share.handler.sendMessage(failure);
            break;
        case 102:
            // Gson returns null for null input, so a missing reply takes the failure branch, as
            // does any status other than 200; on 200 the uri travels as msg.obj to the handler.
            com.google.gson.Gson gson = new com.google.gson.Gson();
            PoemPictureUploadRet ret = gson.fromJson(data,
                    PoemPictureUploadRet.class);
            if (ret != null && ret.getStatus() == 200) {
                Message msg = share.handler.obtainMessage(200,
                        ret.getData().getUri());
                share.handler.sendMessage(msg);
            } else {
                Message msg = share.handler.obtainMessage(300);
                share.handler.sendMessage(msg);
            }

            break;
        // Any other progress value is ignored.
        default:
            break;
        }
    }
}
