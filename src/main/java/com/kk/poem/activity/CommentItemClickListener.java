/*
 * Opens the detail screen of a tapped article row with the current topic's title, logging the
 * event first. The item is read through the adapter view, and a null item or one whose group type
 * is 1 does nothing.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.Article;

class CommentItemClickListener implements AdapterView.OnItemClickListener {
    final BBSTopicDetailActivity activity;

    CommentItemClickListener(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Article itemAtPosition = (Article) parent.getItemAtPosition(position);
        if (itemAtPosition == null) {
            return;
        }
        if (itemAtPosition.getGroupType() != 1) {
            ErrorLogger.log(activity.getApplicationContext(), "bbs_topic_detail_comment_article");
            activity.openArticleDetail(activity.topic.getTitle(), itemAtPosition);
        }
    }
}
