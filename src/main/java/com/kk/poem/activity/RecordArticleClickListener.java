/*
 * Dispatches clicks on the buttons inside a recorded-article row. Each view carries an ArticleTag
 * whose position indexes the activity's paged article list and whose tag code picks the action.
 * Code 10 labels the floating player and plays the article, 11 opens the article dialog, 12
 * toggles praise and 13 opens the detail view.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.upload.AudioDotReporter;
import com.kk.poem.presenter.PraisePresenter;

class RecordArticleClickListener implements View.OnClickListener {
    final PoemRecordArticleListActivity activity;
    
    RecordArticleClickListener(PoemRecordArticleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored.
        PoemRecordArticleListActivity.ArticleTag tag = (PoemRecordArticleListActivity.ArticleTag) v.getTag();
        if (null != tag) {
            // tag.position must be a valid index into pagedArticles; the item is looked up once
            // for the branches that use it.
            final PoemArticle item = (PoemArticle) activity.pagedArticles.get(tag.position);
            if (tag.tag == 10) {
                // The floating title shows the poem name, converted to traditional characters when
                // that mode is on.
                if (activity.traditionalMode) {
                    activity.floatViews.floatTitle.setText(activity.textConverter.toTraditional(activity.poemName));
                } else {
                    activity.floatViews.floatTitle.setText(activity.poemName);
                }
                activity.floatViews.floatAuthor.setText(item.getCreatedNickname());
                
                activity.playArticle(item, tag.position);
                // The play is reported with the article id after playback is started.
                AudioDotReporter.report(item.getArticleId());
                
            } else if (tag.tag == 11) {
                activity.showArticleDialog(tag.position);
                
            } else if (tag.tag == 12) {
                // The presenter is created once and kept on the activity, but its listener is set
                // again on every praise click.
                if (null == activity.textPresenter) {
                    activity.textPresenter = new PraisePresenter(activity.getApplicationContext());
                }
                
                activity.textPresenter.setListener(activity);
                // A praise status of 1 sends -1 to undo the praise; any other status sends 1.
                if (item.getPraiseStatus() == 1) {
                    // 已经赞过，取消点赞
                    activity.textPresenter.praise(item.getArticleId(), -1, tag.position);
                    
                } else {
                    // 未赞过，去点赞
                    activity.textPresenter.praise(item.getArticleId(), 1, tag.position);
                }
                
                ErrorLogger.onEvent(activity, "poem_record_praise_click");
                
            } else if (tag.tag == 13) {
                // Type 13 opens the article detail with the comment bubble, unlike the item-click
                // path, which passes false.
                activity.openArticleDetail(item, true);
            }
        }
    }
}
