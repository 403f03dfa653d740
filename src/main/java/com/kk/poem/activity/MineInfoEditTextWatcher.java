/*
 * Registered as a TextWatcher on the nickname field, it overwrites MineInfoEditActivity.nickname
 * on every onTextChanged, and its before and after callbacks do nothing.
 */
package com.kk.poem.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the edited nickname in step with its field, trimmed.
 */
class MineInfoEditTextWatcher implements TextWatcher {
    final MineInfoEditActivity activity;

    MineInfoEditTextWatcher(MineInfoEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Because the text is trimmed, leading and trailing spaces never reach nickname, and a
        // field of only spaces leaves it as an empty string.
        activity.nickname = s.toString().trim();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
