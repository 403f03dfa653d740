/*
 * Forwards a tap on a poetry adapter row to the adapter's item click listener with the row's
 * layout position, and logs an analytics event for the tap.
 */
package com.kk.poem.activity;

import android.content.Context;
import android.view.View;

import com.kk.poem.analytics.ErrorLogger;

/** 列表项点击 */
class ArticleItemClickHandler implements View.OnClickListener {

    final BBSViewPoetryActivity.PoetryAdapter holder;
    final BBSViewPoetryActivity.DetailViewHolder viewHolder;

    ArticleItemClickHandler(BBSViewPoetryActivity.PoetryAdapter holder, BBSViewPoetryActivity.DetailViewHolder viewHolder) {
        this.holder = holder;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // Read at click time rather than bind time, so the position reflects rows moved since
        // binding.
        int pos = viewHolder.getLayoutPosition();
        if (holder.itemClickListener != null) {
            holder.itemClickListener.onItemClick(viewHolder.itemView, pos);
            Context context = holder.activity.getApplicationContext();
            ErrorLogger.logEvent(context, "bbs_poetry_detail_comment_article");
        }
    }
}
