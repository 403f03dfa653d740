/*
 * Dispatches taps on controls inside an article row. Each control carries an ArticleItemTag whose
 * position indexes the shared articles list and whose type picks the action: 10 follow, unfollow
 * or delete, 11 praise toggle, 12 open detail, 13 author profile, 14 post dialog.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.view.View;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.presenter.PraisePresenter;

class TopicItemClickListener implements View.OnClickListener {
    final BBSTopicDetailActivity activity;

    TopicItemClickListener(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BBSTopicDetailActivity.ArticleItemTag tag = (BBSTopicDetailActivity.ArticleItemTag) v.getTag();
        if (tag != null) {
            // The article is read before the type check, so tag.position must be a valid index
            // even for types with no branch.
            Article article = activity.articles.get(tag.position);
            if (tag.type == 10) {
                // On the user's own articles (the only rows that show this button) it asks to delete the article.
                if (!TextUtils.isEmpty(activity.currentUserId) && activity.currentUserId.equals(article.getCreatedUserId())) {
                    activity.showDeleteDialog(tag.position, article.getArticleId());
                } else {
                    // Follow status 2 or 4 sends -1 (unfollow) and any other sends 1;
                    // UserFocusListener then sets the row's status to 1 or 2.
                    if (article.getFollowStatus() == 2 || article.getFollowStatus() == 4) {
                        activity.followUser(tag.position, article.getCreatedUserId(), -1);
                    } else {
                        activity.followUser(tag.position, article.getCreatedUserId(), 1);
                    }
                }
            } else if (tag.type == 11) {
                // The presenter is built once and reused, but the activity is set as its listener
                // on every tap.
                if (activity.praisePresenter == null) {
                    activity.praisePresenter = new PraisePresenter(
                            activity.getApplicationContext());
                }
                activity.praisePresenter.setListener(activity);
                // Praise status 1 sends -1 to withdraw; otherwise 1 is sent, and only that case
                // logs an event.
                if (article.getPraiseStatus() == 1) {
                    activity.praisePresenter.praise(article.getArticleId(), -1, tag.position);
                } else {
                    activity.praisePresenter.praise(article.getArticleId(), 1, tag.position);
                    ErrorLogger.log(activity.getApplicationContext(), "bbs_topic_detail_praise_article");
                }
            } else if (tag.type == 12) {
                ErrorLogger.log(activity.getApplicationContext(), "bbs_topic_detail_comment_article");
                activity.openArticleDetail(activity.topic.getTitle(), article);
            } else if (tag.type == 13) {
                activity.openUserProfile(article.getCreatedUserId(), article.getCreatedNickname(), article.getCreatedPortrait());
            } else if (tag.type == 14) {
                activity.showPostDialog(activity.topic.getTitle(), article.getContent(), article.getCreatedNickname());
            }
        }
    }
}
