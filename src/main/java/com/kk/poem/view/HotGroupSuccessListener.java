/*
 * Appends hot groups after a successful request. A non-empty result adds the hot section header
 * once, found by scanning the list, followed by at most three groups from the response. The
 * adapter is told to redraw, and both indicators are ended even when the response is null.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.netbean.GroupListRet;

import java.util.List;

class HotGroupSuccessListener implements Response.Listener<GroupListRet> {

    private final GroupListFragment fragment;
    
    HotGroupSuccessListener(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(GroupListRet response) {
        if (response != null) {
            if (response.getData() != null && !response.getData().isEmpty()) {
                if (!fragment.hasHotGroup()) {
                    Group g = new Group();
                    g.setLocalGroupType(fragment.hotGroupType);
                    g.setLocalGroupName(fragment.getString(R.string.bbs_group_hot));
                    fragment.groups.add(g);
                }
                // With ten results this keeps three consecutive ones from a random start; with
                // three or fewer, all are appended.
                List<Group> goodGroups = fragment.pickThreeGroups(response.getData());
                fragment.groups.addAll(goodGroups);
            }
            fragment.adapter.notifyDataSetChanged();
        }
        fragment.listView.onRefreshComplete();
        fragment.listView.onLoadMoreComplete();
    }
    
}
