/*
 * Turns the QQ SDK's three callback outcomes into Messages for owner.resultHandler: onComplete
 * sends 1, onError 0 and onCancel 2, matching ShareTarget's result constants. QqResultHandler then
 * shows the toast; the callback data itself is not passed on.
 */
package com.kk.poem.app.share;

import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QqListener implements IUiListener{

    final QqShareHandler owner;

    QqListener(QqShareHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Object o) {
        Message msg = new Message();
        msg.what = 1;
        owner.resultHandler.sendMessage(msg);

    }

    @Override
    public void onError(UiError uiError) {
        Message msg = new Message();
        msg.what = 0;
        owner.resultHandler.sendMessage(msg);
    }

    @Override
    public void onCancel() {
        Message msg = new Message();
        msg.what = 2;
        owner.resultHandler.sendMessage(msg);
    }
}
