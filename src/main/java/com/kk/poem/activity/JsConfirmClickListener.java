/*
 * Confirm button for a JavaScript dialog shown by the web chrome client. It confirms the JsResult,
 * which gives the page's dialog call a positive answer, and then dismisses the native dialog.
 */
package com.kk.poem.activity;

import android.view.View;
import android.webkit.JsResult;

import com.kk.poem.view.ConfirmDialog;

class JsConfirmClickListener implements View.OnClickListener {
    final EventActivity.EventChromeClient host;
    final JsResult jsResult;
    final ConfirmDialog dialog;

    JsConfirmClickListener(EventActivity.EventChromeClient host, JsResult jsResult, ConfirmDialog dialog) {
        this.host = host;
        this.jsResult = jsResult;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        jsResult.confirm();
        dialog.dismiss();
    }
}
