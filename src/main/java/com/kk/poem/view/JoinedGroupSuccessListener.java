/*
 * Applies one page of joined groups: a refresh replaces the list and a load-more appends to it. A
 * non-null response advances the fragment's next page and records this page as loaded. It adds the
 * joined header once, and when the page is short it hands off to the hot-groups load through the
 * fragment's handler.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.netbean.GroupListRet;

class JoinedGroupSuccessListener implements Response.Listener<GroupListRet> {
    
    private final GroupListFragment fragment;
    private final boolean isMore;
    private final int tmpPage;
    
    JoinedGroupSuccessListener(GroupListFragment fragment, boolean isMore, int tmpPage) {
        this.fragment = fragment;
        this.isMore = isMore;
        this.tmpPage = tmpPage;
    }

    @Override
    public void onResponse(GroupListRet response) {
        // A refresh starts from an empty list; this happens before the null check below.
        if (!isMore) {
            fragment.groups.clear(); 
        }
        if (response != null) {
            fragment.pageNo++;
            fragment.counters.put(tmpPage, tmpPage);
            if (response.getData() != null && !response.getData().isEmpty()) {
                // If the list has no joined-group header yet, add one before the groups.
                if (!fragment.hasMineGroup()) {
                    Group g = new Group();
                    g.setLocalGroupType(fragment.mineGroupType);
                    g.setLocalGroupName(fragment.getString(R.string.bbs_mine_group));
                    fragment.groups.add(g);
                }
                fragment.groups.addAll(response.getData());
            }
            // Ten is the page size sent in the request. For example, 7 results mean there is no
            // further page, so the footer is disabled and the hot groups are appended after this
            // callback returns, once the queued message runs.
            if (response.getData() == null || response.getData().size() < 10) {
                fragment.listView.setFooterAble(false);
                // last page reached: load the hot groups
                fragment.handler.sendEmptyMessage(99);
            }
            fragment.adapter.notifyDataSetChanged();
        }
        fragment.listView.onRefreshComplete();
        fragment.listView.onLoadMoreComplete();
    }
    
}
