package com.opensource.FlowLayout;

import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * Makes the tag views of a TagFlowLayout from a list of items. After the items change,
 * notifyDataChanged makes the views again.
 */
public abstract class TagAdapter<T> {

	private final List<T> datas;

	/** The layout that shows this adapter's tags, set by TagFlowLayout.setAdapter. */
	TagFlowLayout flowLayout;

	public TagAdapter(T[] datas) {
		// Arrays.asList is a fixed-size view of the array: element changes show after
		// notifyDataChanged, but items cannot be added or removed.
		this.datas = Arrays.asList(datas);
	}

	public int getCount() {
		return datas.size();
	}

	T getItem(int position) {
		return datas.get(position);
	}

	public abstract View getView(FlowLayout parent, int position, T t);

	public void notifyDataChanged() {
		// Before setAdapter there is no layout to rebuild, so the call does nothing.
		if (flowLayout != null) {
			flowLayout.showTags();
		}
	}
}
