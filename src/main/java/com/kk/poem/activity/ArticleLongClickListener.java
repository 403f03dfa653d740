/*
 * Long-pressing an article row opens the activity's article menu for the position captured at
 * construction; returning true consumes the press so no click follows.
 */
package com.kk.poem.activity;

import android.view.View;

class ArticleLongClickListener implements View.OnLongClickListener{
    final int position;
    final BBSTopicDetailActivity.ArticleAdapter holder;

    ArticleLongClickListener(BBSTopicDetailActivity.ArticleAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        holder.activity.showArticleMenu(position, v);
        return true;
    }
}
