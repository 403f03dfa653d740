/*
 * Registered as a TextWatcher on the group name field, it overwrites
 * BBSCreateGroupActivity.groupName on every onTextChanged, and its before and after callbacks do
 * nothing.
 */
package com.kk.poem.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the group name in step with its field, trimmed.
 */
class GroupTitleWatcher implements TextWatcher {
    final BBSCreateGroupActivity activity;

    GroupTitleWatcher(BBSCreateGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Because the text is trimmed, leading and trailing spaces never reach groupName, and a
        // field of only spaces leaves it as an empty string.
        activity.groupName = s.toString().trim();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
