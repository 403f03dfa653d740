/*
 * Copies the poetry article editor's text field into the activity's articleContent on each edit;
 * the before and after callbacks do nothing.
 */
package com.kk.poem.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the poetry article text in step with its field, trimmed.
 */
class ArticleContentWatcher implements TextWatcher {
    final BBSCreatePoetryEditArticleActivity activity;

    ArticleContentWatcher(BBSCreatePoetryEditArticleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed on every change, so a text of only spaces leaves articleContent empty.
        activity.articleContent = s.toString().trim();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
