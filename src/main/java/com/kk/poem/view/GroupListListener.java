/*
 * Receives one page of groups for GroupListFragment2, appends it to the fragment's list, then ends
 * the refresh and load-more indicators. When refresh is false the list is cleared before the new
 * page is added. A null reply leaves pageNo, counters and the indicators untouched; any other
 * reply advances pageNo and records its page in counters, even when it holds no data.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.GroupListRet;

class GroupListListener implements Response.Listener<GroupListRet> {
    final GroupListFragment2 owner;
    final boolean refresh;
    final int page;

    GroupListListener(GroupListFragment2 owner, boolean refresh, int page) {
        this.owner = owner;
        this.refresh = refresh;
        this.page = page;
    }

    @Override
    public void onResponse(GroupListRet retConfig) {
        if (!this.refresh) {
            owner.groups.clear();
        }
        if (retConfig != null) {
            owner.pageNo++;
            owner.counters.put(this.page, this.page);
            if (retConfig.getData() != null
                    && !retConfig.getData().isEmpty()) {
                owner.groups.addAll(retConfig.getData());
            }
            owner.groupAdapter.notifyDataSetChanged();
            owner.listView.stopRefresh();
            owner.listView.stopLoadMore();
        }
    }
}
