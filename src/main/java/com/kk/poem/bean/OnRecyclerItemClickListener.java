/*
 * Implementers handle both a tap and a long press; position identifies the row.
 */
package com.kk.poem.bean;

import android.view.View;

/**
 * RecyclerView 列表项的点击与长按
 */
public interface OnRecyclerItemClickListener {
	void onItemClick(View view, int position);

	void onItemLongClick(View view, int position);
}
