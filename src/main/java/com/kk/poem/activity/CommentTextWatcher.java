package com.kk.poem.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the typed comment (held in replyCommentId) in step with the reply box, trimmed.
 */
class CommentTextWatcher implements TextWatcher {
    final BBSArticleDetailActivity activity;

    CommentTextWatcher(BBSArticleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every edit, so replyCommentId always holds the current text. Trimming turns
        // input of only spaces into an empty string.
        activity.replyCommentId = s.toString().trim();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
