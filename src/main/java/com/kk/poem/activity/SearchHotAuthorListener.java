package com.kk.poem.activity;

import android.text.TextUtils;
import android.view.View;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.NetworkUtils;
import com.opensource.FlowLayout.FlowLayout;
import com.opensource.FlowLayout.TagFlowLayout;

/**
 * Tapping a hot author fills the box, resolves the name and searches.
 */
class SearchHotAuthorListener implements TagFlowLayout.OnTagClickListener {
    
    final PoemSearchActivity activity;
    
    SearchHotAuthorListener(PoemSearchActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // An empty entry consumes nothing and returns false.
        if (!TextUtils.isEmpty(activity.hotItems[position])) {
            String query = activity.hotItems[position].trim();
            // query is set before setText so the text watcher sees no change and does not
            // reopen suggestions.
            activity.query = query;
            activity.searchInput.setText(query);
            activity.searchInput.setSelection(query.length());
            activity.updateSearchResults(activity.fontConverter.mapString(query));
            // 进行搜索
            if (NetworkUtils.isConnected(activity)) {
                // The search is reported only when connected; the keyboard is hidden either
                // way.
                activity.reportSearchStat(query);
            }
            
            activity.toggleKeyboard(false);
            ErrorLogger.onEvent(activity.getApplicationContext(), "search_hot_author_click");
            return true;
        }
        
        return false;
    }
}
