/*
 * Handles the dialog being cancelled, for example by the back key. It still cancels the JsResult,
 * so the page's JavaScript call gets an answer and doesn't hang.
 */
package com.kk.poem.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class EventCancelListener implements DialogInterface.OnCancelListener {

    final JsResult result;
    final EventActivity.EventChromeClient activity;

    EventCancelListener(EventActivity.EventChromeClient client, JsResult jsResult) {
        activity = client;
        this.result = jsResult;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
