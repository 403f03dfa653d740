/*
 * Bridges the Xiaomi push SDK's logger to Android debug logging under the fixed tag
 * DictApplication; any tag the SDK supplies through setTag is discarded.
 */
package com.kk.poem;

import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

class XiaomiLogger implements LoggerInterface {
    final PoemApplication app;

    XiaomiLogger(PoemApplication app0) {
        app = app0;
    }

    @Override
    public void setTag(String tag) {
    }

    @Override
    public void log(String content, Throwable t) {
        Log.d("DictApplication", content, t);
    }

    @Override
    public void log(String content) {
        Log.d("DictApplication", content);
    }
}
