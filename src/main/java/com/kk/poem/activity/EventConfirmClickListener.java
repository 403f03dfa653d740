/*
 * Confirm button of the dialog shown for a WebView JavaScript dialog. It confirms the JsResult,
 * then dismisses the dialog. Answering the result unblocks the page's waiting script call.
 */
package com.kk.poem.activity;

import android.view.View;
import android.webkit.JsResult;

import com.kk.poem.view.ConfirmDialog;

class EventConfirmClickListener implements View.OnClickListener {

    final JsResult result;
    final ConfirmDialog dialog;
    final EventActivity.EventChromeClient activity;

    EventConfirmClickListener(EventActivity.EventChromeClient client, JsResult jsResult, ConfirmDialog dialog) {
        activity = client;
        this.result = jsResult;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        result.confirm();
        dialog.dismiss();
    }
}
