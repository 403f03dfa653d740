/*
 * Maps taps and long presses on comment rows to the poetry activity. A tap opens the article at
 * that position. A long press offers deletion only when the activity reports the user as owner.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.bean.OnRecyclerItemClickListener;
import com.kk.poem.net.netbean.Article;

/**
 * 评论项点击监听
 */
class ArticleItemClickListener implements OnRecyclerItemClickListener {
    final BBSViewPoetryActivity activity;
    ArticleItemClickListener(BBSViewPoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int postion) {
        // Guards against stale positions after the list shrank; a negative position is also
        // rejected here.
        if (postion >= 0 && !activity.articles.isEmpty() && activity.articles.size()>postion) {
            Article article = activity.articles.get(postion);
            activity.openArticleDetail(article);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // 是否可以删除
        if (position >=0 && position < activity.articles.size()) {
            Article article = activity.articles.get(position);
            if (activity.isOwner()) {
                activity.showDeleteConfirm(position, article.getArticleId());
            }
        }
    }
}
