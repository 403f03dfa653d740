/*
 * Builds the hot section of the record list from a response. On status 200 it clears the paged
 * list. If data arrived, it keeps only articles with positive praise, under a hot-section header.
 * The result becomes both articleItems and the paged list, then the adapter refreshes and message
 * 100 goes to the handler.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.netbean.PoemArticleRet;

import java.util.ArrayList;
import java.util.List;

class RecordHotArticleCallback implements Response.Listener<PoemArticleRet> {
    final PoemRecordArticleListActivity activity;
    
    RecordHotArticleCallback(PoemRecordArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(PoemArticleRet response) {
        if (response.getStatus() == 200) {
            activity.pagedArticles.clear();
            if (null != response.getData() && !response.getData().isEmpty()) {
                List<PoemArticle> list = new ArrayList<PoemArticle>();
                PoemArticle hotTitle = new PoemArticle();
                hotTitle.setGroupName(activity.getString(R.string.poem_hot_article_audio));
                hotTitle.setGroupType(activity.groupTypeFirst);
                list.add(hotTitle);
                
                for (PoemArticle item : response.getData()) {
                    // Articles with zero or negative praise are left out of the hot section.
                    if (item.getPraise() > 0) {
                        // 热门作品
                        list.add(item);
                    }
                }
                
                // Example: 5 articles that all have praise 0 leave only the header (size 1), so
                // the list is emptied and no bare header shows.
                if (list.size() <= 1) {
                    // 只有标题，没有后续数据
                    list.clear();
                }
                
                // articleItems is replaced only when data arrived; a null or empty payload keeps
                // the old value.
                activity.articleItems = list;
                activity.pagedArticles.addAll(list);
            }
            activity.adapter.notifyDataSetChanged();
            activity.handler.sendEmptyMessage(100);
        }
    }
}
