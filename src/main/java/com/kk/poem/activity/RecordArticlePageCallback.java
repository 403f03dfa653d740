/*
 * Handles the response for one page of recorded articles. A fresh load (append false) clears the
 * paged list first. Each 200 response then advances the page counter and marks the page loaded.
 * Non-empty data is appended after a section header, which is added only when containsSecondGroup
 * returns false.
 */
package com.kk.poem.activity;

import android.view.View;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.netbean.PoemArticleRet;

import java.util.ArrayList;
import java.util.List;

class RecordArticlePageCallback implements Response.Listener<PoemArticleRet> {
    final boolean append;
    final int page;
    final PoemRecordArticleListActivity activity;
    
    RecordArticlePageCallback(PoemRecordArticleListActivity activity, boolean append, int page) {
        this.activity = activity;
        this.append = append;
        this.page = page;
    }

    @Override
    public void onResponse(PoemArticleRet response) {
        if (response.getStatus() == 200) {
            if (!append) {
                activity.pagedArticles.clear();
            }
            
            // currentPage and loadedPages change on any 200 response, even one with no data.
            activity.currentPage++;
            activity.netClient.loadedPages.put(page, page);
            if (null != response.getData() && !response.getData().isEmpty()) {
                List<PoemArticle> list = new ArrayList<PoemArticle>();
                // Once a header is present, later appended pages add only their articles, so the
                // header is not repeated.
                if (!activity.containsSecondGroup()) {
                    PoemArticle normalTitle = new PoemArticle();
                    normalTitle.setGroupName(activity.getString(R.string.poem_all_article_audio));
                    normalTitle.setGroupType(activity.groupTypeSecond);
                    list.add(normalTitle);
                }
                
                list.addAll(response.getData());
                
                activity.pagedArticles.addAll(list);
                activity.adapter.notifyDataSetChanged();
                
            } else if (page == 1 && (activity.articleItems == null || activity.articleItems.isEmpty())) {
                // 数据为空
                activity.emptyTextView.setVisibility(View.GONE);
                // An empty first page with no hot items shows the start layout instead of the
                // empty text.
                activity.startLayout.setVisibility(View.VISIBLE);
            }
        }
        
        // Both indicators are stopped for every response, including non-200 ones.
        activity.listView.stopRefresh();
        activity.listView.stopLoadMore();
    }
}
