/*
 * Posted with a delay by focusDescInput. It makes the first description field focusable, focuses
 * it and asks the input method to show the soft keyboard for it.
 */
package com.kk.poem.view;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {

    final RecordUploadDialog host;

    ShowKeyboardRunnable(RecordUploadDialog host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.descInput1.setFocusable(true);
        host.descInput1.setFocusableInTouchMode(true);
        host.descInput1.requestFocus();

        InputMethodManager imm = (InputMethodManager) host.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(host.descInput1, 0);
    }
}
