/*
 * Applies one page of groups and advances the fragment's paging. The page number given at
 * construction is recorded in counters, so loadPage will not request it again until refresh clears
 * them.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.GroupListRet;

class GroupListResponseListener implements Response.Listener<GroupListRet> {

    final MineGroupListFragment fragment;
    final boolean loadMore;
    final int page;

    GroupListResponseListener(MineGroupListFragment fragment, boolean loadMore, int page) {
        this.fragment = fragment;
        this.loadMore = loadMore;
        this.page = page;
    }

    @Override
    public void onResponse(GroupListRet result) {
        if (!loadMore) {
            fragment.groups.clear();
        }
        if (result != null) {
            // pageNo moves forward only here, on a non-null result, and loadNextPage then requests
            // the new value; after page 1 arrives, pageNo is 2.
            ++fragment.pageNo;
            fragment.counters.put(page, page);
            if (result.getData() != null && !result.getData().isEmpty()) {
                fragment.groups.addAll(result.getData());
            }
            fragment.adapter.notifyDataSetChanged();
            fragment.listView.onRefreshComplete();
            fragment.listView.onLoadMoreComplete();
        }
    }
}
