/*
 * Relays the Tencent SDK's Qzone share callbacks to owner.resultHandler as Messages and logs each
 * one. onComplete sends 1, onError 0 and onCancel 2, the same codes as ShareTarget's
 * RESULT_SUCCESS, RESULT_FAILED and RESULT_CANCEL. The handler learns only which outcome occurred.
 */
package com.kk.poem.app.share;

import android.os.Message;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QzoneListener implements IUiListener {

    final QzoneShareHandler owner;

    QzoneListener(QzoneShareHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Object o) {
        Log.d("newshare_", "qq zone share onComplete: ");
        Message msg = new Message();
        msg.what = 1;
        owner.resultHandler.sendMessage(msg);
    }

    @Override
    public void onError(UiError uiError) {
        Log.d("newshare_", "qq zone share onError: ");
        Message msg = new Message();
        msg.what = 0;
        owner.resultHandler.sendMessage(msg);
    }

    @Override
    public void onCancel() {
        Log.d("newshare_", "qq zone share onCancel: ");
        Message msg = new Message();
        msg.what = 2;
        owner.resultHandler.sendMessage(msg);
    }
}
