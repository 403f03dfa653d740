/*
 * When the search box gains focus while empty, the activity loads the search history; other focus
 * changes do nothing.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener {
    final PoemSearchActivity activity;
    
    SearchFocusListener(PoemSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && TextUtils.isEmpty(activity.searchInput.getText())) {
            activity.startHistoryLoad();
        }
    }
}
