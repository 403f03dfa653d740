/*
 * Cancel button of the dialog shown for a WebView JavaScript dialog. It cancels the JsResult, then
 * dismisses the dialog. The page's script call stays blocked until the result is confirmed or
 * cancelled.
 */
package com.kk.poem.activity;

import android.view.View;
import android.webkit.JsResult;

import com.kk.poem.view.ConfirmDialog;

class EventCancelClickListener implements View.OnClickListener {

    final JsResult result;
    final ConfirmDialog dialog;
    final EventActivity.EventChromeClient activity;

    EventCancelClickListener(EventActivity.EventChromeClient client, JsResult jsResult, ConfirmDialog dialog) {
        activity = client;
        this.result = jsResult;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        result.cancel();
        dialog.dismiss();
    }
}
