/*
 * Cancels the pending JavaScript dialog result when the native dialog is cancelled, so the page's
 * dialog call gets an answer instead of waiting.
 */
package com.kk.poem.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsCancelListener implements DialogInterface.OnCancelListener {
    final EventActivity.EventChromeClient host;
    final JsResult jsResult;

    JsCancelListener(EventActivity.EventChromeClient host, JsResult jsResult) {
        this.host = host;
        this.jsResult = jsResult;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        jsResult.cancel();
    }
}
