/*
 * Applies one page of an article-list response to the topic screen: it clears or extends the
 * shared articles list, advances pageNo, records the page in the data cache, then binds or
 * refreshes the adapter and ends the list's loading states.
 */
package com.kk.poem.activity;

import android.view.View;

import com.android.volley.Response;
import com.kk.poem.net.netbean.ArticleListRet;

class ArticleListListener implements Response.Listener<ArticleListRet> {
    final BBSTopicDetailActivity activity;
    final boolean append;
    final int page;

    ArticleListListener(BBSTopicDetailActivity activity, boolean append, int page) {
        this.activity = activity;
        this.append = append;
        this.page = page;
    }

    @Override
    public void onResponse(ArticleListRet articleListRet) {
        // A refresh (append false) drops earlier rows before the new page is added.
        if (!append) {
            activity.articles.clear();
        }
        // An empty first page shows the no-data view and hides the sort row; a null response skips
        // this branch and still ends loading below.
        if (page == 1 && articleListRet != null && (articleListRet.getData() == null || articleListRet.getData().isEmpty())) {
            activity.listView.stopRefresh();
            activity.listView.stopLoadMore();
            activity.headerViews.orderLayout.setVisibility(View.GONE);
            activity.headerViews.bottomLine.setVisibility(View.GONE);
            activity.showNoData();
        } else {
            if (articleListRet != null) {
                // pageNo grows even when a later page returns no rows.
                activity.pageNo++;
                activity.dataCache.loadedPages.put(page, page);
                activity.headerViews.orderLayout.setVisibility(View.VISIBLE);
                activity.headerViews.bottomLine.setVisibility(View.VISIBLE);
                if (articleListRet.getData() != null && !articleListRet.getData().isEmpty()) {
                    activity.articles.addAll(articleListRet.getData());
                }
            }
            // Page 1 rebinds the adapter; later pages only notify it of the added rows.
            if (page == 1) {
                activity.listView.setAdapter(activity.adapter);
            } else {
                activity.adapter.notifyDataSetChanged();
            }
            activity.listView.stopRefresh();
            activity.listView.stopLoadMore();
        }
    }
}
