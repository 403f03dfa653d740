/*
 * Handles the keyboard action key on the search box.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final PoemSearchActivity activity;
    
    SearchEditorActionListener(PoemSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is logged for every editor action, before the action type is checked.
        ErrorLogger.onEvent(activity.getApplicationContext(), "search_button_click");
        // For the search action, a blank trimmed query only shows a hint toast and consumes the
        // event. Otherwise the keyboard hides and onSearchSubmitted's result is returned. Other
        // actions return false, so default handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 搜索
            if (TextUtils.isEmpty(activity.query.trim())) {
                activity.showToast(R.string.search_hint_text);
                
            } else {
                activity.toggleKeyboard(false);
                return activity.onSearchSubmitted(activity.query.trim());
            }
            
            return true;
        }

        return false;
    }
}
