/*
 * Rebuilds its children from a TagAdapter and reports taps with the tapped tag's position.
 * setAdapter links the adapter back to this layout, so notifyDataChanged can call showTags.
 * showTags removes every child and adds one view per item.
 */
package com.opensource.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout showing the tags a TagAdapter makes; a tap on a tag goes to the OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout {

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	private TagAdapter<?> adapter;
	private OnTagClickListener onTagClickListener;

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		onTagClickListener = listener;
	}

	public void setAdapter(TagAdapter<?> adapter) {
		this.adapter = adapter;
		// Without this back-reference the adapter's notifyDataChanged does nothing. A null adapter
		// throws here.
		adapter.flowLayout = this;
		showTags();
	}

	void showTags() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tagView = tagView(adapter, i);
			// The loop index keeps changing, so the listener captures this final copy and each
			// view reports its own position. The listener field is read at click time, so a
			// listener set after showTags still gets the taps.
			final int position = i;
			tagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onTagClickListener != null) {
						onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
					}
				}
			});
			addView(tagView);
		}
	}

	/**
	 * This generic helper binds the wildcard to one T, so the type of getItem's result matches
	 * getView's parameter.
	 */
	private <T> View tagView(TagAdapter<T> adapter, int position) {
		return adapter.getView(this, position, adapter.getItem(position));
	}
}
