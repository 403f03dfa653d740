/*
 * Forwards a long press on an adapter row to the adapter's item click listener with the row's
 * layout position.
 */
package com.kk.poem.activity;

import android.view.View;

class ArticleItemLongClickHandler implements View.OnLongClickListener {
    final BBSViewPoetryActivity.PoetryAdapter holder;
    final BBSViewPoetryActivity.DetailViewHolder viewHolder;

    ArticleItemLongClickHandler(BBSViewPoetryActivity.PoetryAdapter holder, BBSViewPoetryActivity.DetailViewHolder viewHolder) {
        this.holder = holder;
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onLongClick(View v) {
        int pos = viewHolder.getLayoutPosition();
        if (holder.itemClickListener != null) {
            holder.itemClickListener.onItemLongClick(viewHolder.itemView, pos);
        }
        // Returns true even when no listener is set, so the long press is always consumed and no
        // normal click follows it.
        return true;
    }
}
