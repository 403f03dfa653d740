/*
 * Handler callback that runs PoemApplication.startHeavyWork for any message it receives and
 * reports it handled.
 */
package com.kk.poem;

import android.os.Handler;
import android.os.Message;

class StartWorkCallback implements Handler.Callback {
    final PoemApplication app;

    StartWorkCallback(PoemApplication app0) {
        app = app0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        app.startHeavyWork();
        return true;
    }
}
