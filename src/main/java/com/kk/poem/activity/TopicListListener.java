/*
 * Adds one page of topics from a list reply to the group screen. Without refresh, the list is
 * cleared first, even when the reply is null. A non-null reply advances pageNo, records the page
 * as loaded, appends any topics, redraws, and ends both refresh and load-more.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.TopicListRet;

/** 话题列表加载完成 */
class TopicListListener implements Response.Listener<TopicListRet> {
    final BBSViewGroupActivity activity;
    final boolean refresh;
    final int page;

    TopicListListener(BBSViewGroupActivity activity, boolean refresh, int page) {
        this.activity = activity;
        this.refresh = refresh;
        this.page = page;
    }

    @Override
    public void onResponse(TopicListRet response) {

        if (!refresh) {
            activity.topics.clear();
        }
        if (response != null) {
            activity.pageNo ++;

            activity.requestState.loadedPages.put(page, page);

            if (response.getData()!=null && response.getData().isEmpty()==false) {
                activity.topics.addAll(response.getData());
            }

            activity.adapter.notifyDataSetChanged();
            activity.listView.finishRefresh();
            activity.listView.finishLoadMore();
        }
    }
}
