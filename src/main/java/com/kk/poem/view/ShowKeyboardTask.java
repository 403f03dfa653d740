/*
 * Makes the editText of a PoemArticleAddDialog focusable, focuses it, and asks the input method,
 * obtained through that dialog's context, to show the keyboard for it.
 */
package com.kk.poem.view;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {
    final PoemArticleAddDialog owner;

    ShowKeyboardTask(PoemArticleAddDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.editText.setFocusable(true);
        owner.editText.setFocusableInTouchMode(true);
        owner.editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) owner.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(owner.editText, 0);
    }
}
