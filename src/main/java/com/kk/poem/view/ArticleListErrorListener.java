/*
 * Handles a failed article list request for one page. A first-page failure shows a network toast
 * if the fragment still has an activity. Every failure stops both list indicators and steps pageNo
 * back when it is above 1.
 */
package com.kk.poem.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class ArticleListErrorListener implements Response.ErrorListener {

	/* package */final UserArticleListFragment fragment;
	/* package */final int page;

	ArticleListErrorListener(UserArticleListFragment fragment, int page) {
		this.fragment = fragment;
		this.page = page;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// 第一页加载失败时提示网络错误
		if (page == 1) {
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
			}
		}
		fragment.listView.stopRefresh();
		fragment.listView.stopLoadMore();
		// A failed next page is asked for again on the next load-more.
		if (fragment.pageNo > 1) {
			fragment.pageNo--;
		}
	}

}
