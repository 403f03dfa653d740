/*
 * Turns a successful article-list reply into at most five record rows appended to the hot
 * fragment's item list. It marks the first and last of those rows with group types, then refreshes
 * the list adapter.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.netbean.PoemArticleRet;

class ArticleResponseListener implements Response.Listener<PoemArticleRet> {

    final PoemHotFragment hotListFragment;
    
    ArticleResponseListener(PoemHotFragment fg) {
        hotListFragment = fg;
    }

    @Override
    public void onResponse(PoemArticleRet response) {
        if (response.getStatus() == 200) {
            if (response.getData() == null || response.getData().isEmpty()) {
                return;
            }
            // Caps the rows at five: a reply of 8 articles gives len 5, so articles 0 to 4 are
            // added and the rest are dropped.
            int len = Math.min(response.getData().size(), 5);
            for (int i = 0; i < len; i++) {
                PoemHotFragment.ListItem item = hotListFragment.new ListItem();
                PoemArticle article = response.getData().get(i);
                // With a single article, i == 0 wins, so only the first-group type is set; the
                // last-group branch needs len of at least 2.
                if (i == 0) {
                    article.setGroupType(hotListFragment.groupRecordFirstType);
                } else if (i == len - 1) {
                    article.setGroupType(hotListFragment.groupRecordLastType);
                }
                item.type = hotListFragment.recordViewType;
                item.article = article;
                hotListFragment.items.add(item);
            }
            hotListFragment.adapter.notifyDataSetChanged();
        }
    }
}
