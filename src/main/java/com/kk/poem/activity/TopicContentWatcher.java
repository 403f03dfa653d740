/*
 * Copies the topic field's text into the activity's titleText on each change, with leading and
 * trailing whitespace removed.
 */
package com.kk.poem.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the poetry topic title in step with its field, trimmed.
 */
class TopicContentWatcher implements TextWatcher {
    final BBSCreatePoetryEditTopicActivity activity;

    TopicContentWatcher(BBSCreatePoetryEditTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Updated on every edit, so titleText follows the field. A field holding only spaces gives
        // an empty title.
        activity.titleText = s.toString().trim();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
