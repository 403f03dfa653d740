/*
 * Handles a tap on an article's reply control by logging the comment event, then opening the
 * detail screen of the article captured at construction under the current topic's title.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.Article;

class ArticleReplyClickListener implements View.OnClickListener {
    final Article article;
    final BBSTopicDetailActivity.ArticleAdapter holder;

    ArticleReplyClickListener(BBSTopicDetailActivity.ArticleAdapter holder, Article article) {
        this.holder = holder;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        ErrorLogger.log(holder.activity.getApplicationContext(), "bbs_topic_detail_comment_article");
        holder.activity.openArticleDetail(holder.activity.topic.getTitle(), article);
    }
}
