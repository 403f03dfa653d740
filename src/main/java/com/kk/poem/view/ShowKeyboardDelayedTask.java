/*
 * Focuses the comment dialog's input field and asks the input method to show the keyboard.
 * PoemArticleAddDialog2.show posts this task 500 ms after showing the dialog, and it runs on the
 * UI thread.
 */
package com.kk.poem.view;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardDelayedTask implements Runnable {
    final PoemArticleAddDialog2 owner;

    ShowKeyboardDelayedTask(PoemArticleAddDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.inputEdit.setFocusable(true);
        owner.inputEdit.setFocusableInTouchMode(true);
        owner.inputEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) owner.context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(owner.inputEdit, 0);
    }
}
