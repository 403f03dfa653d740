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
        if (!TextUtils.isEmpty(activity.hotAuthors[position])) {
            String query = activity.hotAuthors[position].trim();
            // The trimmed name goes through authorResolver before use.
            query = activity.authorResolver.resolve(query);
            // currentQuery is set before setText so the text watcher sees no change and does not
            // reopen suggestions.
            activity.currentQuery = query;
            activity.searchEdit.setText(query);
            activity.searchEdit.setSelection(query.length());
            activity.showInputSuggestion(query);
            // 进行搜索
            if (NetworkUtils.isConnected(activity)) {
                // The online search runs only when connected; the suggestion panel is hidden
                // either way.
                activity.searchOnline(query);
            }
            
            activity.showSuggestions(false);
            ErrorLogger.onEvent(activity.getApplicationContext(), "search_hot_author_click");
            return true;
        }
        
        return false;
    }
}
