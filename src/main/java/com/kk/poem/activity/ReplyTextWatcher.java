/*
 * On every change, copies the reply box's text into the activity's replyText with leading and
 * trailing whitespace removed, so a box holding "  hi " leaves replyText as "hi".
 */
package com.kk.poem.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the typed reply in step with the reply box, trimmed.
 */
class ReplyTextWatcher implements TextWatcher {
    final BBSTopicDetailActivity activity;

    ReplyTextWatcher(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.replyText = s.toString().trim();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
