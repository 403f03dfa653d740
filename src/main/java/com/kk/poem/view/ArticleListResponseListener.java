package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.ArticleListRet;

/**
 * 文集列表 加载结果处理Listener
 *
 */
class ArticleListResponseListener implements Response.Listener<ArticleListRet> {

	/* package */final UserArticleListFragment fragment;
	/* package */final boolean append;
	/* package */final int page;

	ArticleListResponseListener(UserArticleListFragment fragment, boolean append, int page) {
		this.fragment = fragment;
		this.append = append;
		this.page = page;
	}

	@Override
	public void onResponse(ArticleListRet response) {

		// Unless the page is appended, the list is emptied before the new page is added, so only a
		// load-more page keeps the earlier items.
		if (!append) {
			fragment.articles.clear();
		}

		// 第一页显示第一页没数据
		if ((page == 1) && (response != null) && ((response.getData() == null) || response.getData().isEmpty())) {
			fragment.listView.stopRefresh();
			fragment.listView.stopLoadMore();
			fragment.showNoDataView();
		} else {
			if (response != null) {
				if ((response.getData() != null) && !response.getData().isEmpty()) {
					// 加载文集并刷新
					fragment.articles.addAll(response.getData());
				}
			}

			// Page 1 sets the adapter again so the list rebuilds from the top. Later pages only
			// notify, which keeps the scroll position.
			if (page == 1) {
				fragment.listView.setAdapter(fragment.adapter);
			} else {
				fragment.adapter.notifyDataSetChanged();
			}

			// Both stop calls run on every path, so the pull header and the load-more footer never
			// stay spinning.
			fragment.listView.stopRefresh();
			fragment.listView.stopLoadMore();
		}
	}

}
