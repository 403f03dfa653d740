/*
 * Delivers loader results on the thread whose Looper this Handler was created with. For each
 * result message it casts data to the listener and calls onResult with the request code and the
 * loaded object.
 */
package com.kk.poem.data;

import android.os.Handler;
import android.os.Message;

import com.kk.poem.util.Logger3;

class ResultHandler extends Handler {
    final BaseTaskExecutor executor;

    /**
     * No Looper is passed, so this Handler binds to the thread that constructs the executor.
     */
    ResultHandler(BaseTaskExecutor executor0) {
        executor = executor0;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case BaseTaskExecutor.MSG_WHAT_RESULT:
                BaseTaskExecutor.Result r = (BaseTaskExecutor.Result) msg.obj;
                // data holds the listener, so a result without one is dropped; extra may be null
                // and is passed on unchanged.
                if (r.data != null) {
                    int code = r.code;
                    Object data = r.data;
                    Object extra = (r.extra != null) ? r.extra : null;
                    ((BaseTaskExecutor.ResultListener) data).onResult(code, extra);
                }
                break;
            default:
                Logger3.logUnknownCode(msg.what);
        } // end switch
    }
}
