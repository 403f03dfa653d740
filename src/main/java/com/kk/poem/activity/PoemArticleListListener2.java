/*
 * Each instance is built for one page number with an append flag. A non-append reply clears the
 * list first. Every status-200 reply increments the activity's page counter and records the page
 * in the request helper's loaded map, keyed and valued by the page number.
 */
package com.kk.poem.activity;

import com.kk.poem.R;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.netbean.PoemArticleRet;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.Response;

/**
 * Volley success listener for one page of the full article list, which it appends or replaces.
 */
class PoemArticleListListener2 implements Response.Listener<PoemArticleRet> {

	private final PoemArticleActivity activity;
	private final boolean append;
	private final int page;

	PoemArticleListListener2(PoemArticleActivity activity, boolean append, int page) {
		this.activity = activity;
		this.append = append;
		this.page = page;
	}

	@Override
	public void onResponse(PoemArticleRet response) {
		if (response.getStatus() == 200) {
			if (!append) {
				activity.articles.clear();
			}
			activity.pageNo++;
			activity.requestHelper.loadedPages.put(page, page);
			if (response.getData() != null && !response.getData().isEmpty()) {
				List<PoemArticle> temp = new ArrayList<PoemArticle>();
				// The all-articles header is added only when the list has no list-group row yet,
				// so appended pages do not repeat it.
				if (!activity.hasListGroup()) {
					PoemArticle sortArticle = new PoemArticle();
					sortArticle.setGroupName(activity.getString(R.string.poem_all_article));
					sortArticle.setGroupType(activity.listGroupType);
					temp.add(sortArticle);
				}
				temp.addAll(response.getData());
				activity.articles.addAll(temp);
				activity.articleAdapter.notifyDataSetChanged();

				// After a sort change, only page 1 sends message 200 to the handler.
				if (activity.sortChanged) {
					if (page == 1) {
						activity.handler.sendEmptyMessage(200);
					}
				}
			} else {
				// The empty view is set only when page 1 is empty and no hot articles are pending
				// either. For example, a pending hot list of 3 keeps it off.
				if (page == 1 && (activity.pendingArticles == null || activity.pendingArticles.isEmpty())) {
					activity.articleListView.setEmptyView(activity.emptyView);
				}
			}
		}
		// Both indicators are ended even when the status is not 200.
		activity.articleListView.refreshComplete();
		activity.articleListView.loadMoreComplete();
	}
}
