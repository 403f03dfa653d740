package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.PoemArticle;

/**
 * Tapping an article opens its detail, unless the row is a group header.
 */
class RecordArticleItemClickListener implements AdapterView.OnItemClickListener {
    final PoemRecordArticleListActivity activity;
    
    RecordArticleItemClickListener(PoemRecordArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoemArticle article = (PoemArticle) parent.getItemAtPosition(position);
        if (null != article) {
            // Header rows are the synthetic items carrying either group type.
            if (article.getGroupType() == activity.groupTypeFirst
                    || article.getGroupType() == activity.groupTypeSecond) {
                // 分组标题
                return;
            }
            
            // The poem id is stamped on the article before opening so player events match this
            // screen.
            article.setPoemId(activity.poemId);
            activity.openArticleDetail(article, false);
        }
    }
}
