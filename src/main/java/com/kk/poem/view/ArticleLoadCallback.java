/*
 * Handles an article-page response for the record list fragment. On status 200 it replaces or
 * extends the host's articles, counts the page and refreshes the adapter. Whatever the status, it
 * then picks the empty-list text by mode and stops the list's refresh and load-more spinners.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.netbean.PoemArticleRet;

import java.util.List;

class ArticleLoadCallback implements Response.Listener<PoemArticleRet> {

    final PoemRecordListFragment host;
    final boolean append;
    final int page;

    ArticleLoadCallback(PoemRecordListFragment host, boolean append, int page) {
        this.host = host;
        this.append = append;
        this.page = page;
    }

    @Override
    public void onResponse(PoemArticleRet response) {

        if (response.getStatus() == 200) {
            // A refresh (append false) clears the old items before adding, so the new page
            // replaces the list, while load-more keeps them.
            if (append == false) {
                host.articles.clear();
            }
            // pageNo2 and loadedPages change only on status 200.
            host.pageNo2++;
            host.requestState.loadedPages.put(this.page, this.page);
            List<PoemArticle> articles = response.getData();
            if (articles != null && !articles.isEmpty()) {
                host.articles.addAll(articles);
            }
            host.articleAdapter.notifyDataSetChanged();
        }

        if (host.isLocal || host.mode == 1) {
            host.emptyView.setText(R.string.mine_record_empty);
        } else if (host.mode == 2) {
            host.emptyView.setText(R.string.netuser_record_empty);
        } else if (host.mode == 3) {
            host.emptyView.setText(R.string.load_record_empty);
        }

        host.listView.stopLoadMore();
        host.listView.stopRefresh();
    }

}
