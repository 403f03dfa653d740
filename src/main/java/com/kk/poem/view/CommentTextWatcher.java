/*
 * Copies every edit in the comment input into the dialog's content field, trimmed, so the dialog
 * can read the current text without asking the view.
 */
package com.kk.poem.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the dialog's comment text in step with its input, trimmed.
 */
class CommentTextWatcher implements TextWatcher {
    final PoemArticleAddDialog2 dialog;

    CommentTextWatcher(PoemArticleAddDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on each change, so content is never behind the input; input that is only whitespace
        // becomes an empty string.
        dialog.content = s.toString().trim();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
