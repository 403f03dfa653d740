/*
 * Turns edits of the search box into searches. Only afterTextChanged acts, and only when the
 * trimmed text differs from activity.query.
 */
package com.kk.poem.activity;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    
    final PoemSearchActivity activity;
    
    SearchTextWatcher(PoemSearchActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {}
    @Override
    public void afterTextChanged(Editable s) {
        // query must be non-null here; equal trimmed text means no new query.
        if (!activity.query.equals(s.toString().trim())) {
            activity.query = s.toString().trim();
            // A non-empty query starts a search task; an empty one shows state 1. Example: adding
            // a trailing space trims to the same query, so nothing runs.
            if (activity.query.length() > 0) {
                activity.startSearchTask();
                
            } else {
                activity.showState(1);
            }
        }
    }
}
