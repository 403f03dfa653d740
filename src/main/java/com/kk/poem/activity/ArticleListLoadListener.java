/*
 * Merges one page of comments from a list reply into the activity's article list. Unless refresh
 * is set, the list is cleared first and the footer is hidden. A non-empty page is recorded and
 * advances currentPage. A page of fewer than ten items, or an empty one, sets editFirst. Page 1
 * also gets the head item if it lacks one.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.ArticleListRet;

/** 请求文章评论列表成功 */
class ArticleListLoadListener implements Response.Listener<ArticleListRet> {
    final BBSViewPoetryActivity activity;
    final boolean refresh; // 是否刷新
    final int pageNo;

    ArticleListLoadListener(BBSViewPoetryActivity activity, boolean refresh, int pageNo) {
        this.activity = activity;
        this.refresh = refresh;
        this.pageNo = pageNo;
    }

    @Override
    public void onResponse(ArticleListRet response) {
        if (!refresh) {
            activity.articles.clear();
        }

        if (activity.adapter.isFooterVisible()) {
            activity.adapter.setFooterVisible(false);
        }
        // 处理列表加载
        if (response != null) {
            activity.showState(1);
            if (response.getData()!=null && response.getData().isEmpty()==false) {
                activity.pageState.loadedPages.put(pageNo, pageNo);
                activity.currentPage++; // 将来的分页加载必须更新页码
                Article last = null;
                if (!activity.articles.isEmpty()) {
                    last = activity.articles.getLast();
                }
                // When the list ends with a footer-type item, the new page goes before it so the
                // footer stays last. For example, with 5 items the page is inserted at index 4.
                if (last != null && last.getGroupType() == activity.footerType) {
                    activity.articles.addAll(activity.articles.size()-1, response.getData());
                } else {
                    activity.articles.addAll(response.getData());
                }

                if (response.getData().size() < 10) {
                    activity.editFirst = true;
                }
            } else {
                activity.editFirst = true;
            }

        }
        if (pageNo==1 && !activity.hasHeadItem()) {
            activity.addHeadItem();
        }
        activity.adapter.notifyDataSetChanged();
    }
}
