/*
 * Opens the profile of a group's creator when the portrait in a group card is tapped, handing the
 * bound group's creator id, nickname and portrait to the fragment reached through the adapter.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Group;

class GroupCreatorClickListener implements View.OnClickListener {
    
    private final Group group;
    private final GroupListFragment.GroupAdapter adapter;
    
    GroupCreatorClickListener(GroupListFragment.GroupAdapter adapter, Group g) {
        this.adapter = adapter;
        this.group = g;
    }

    @Override
    public void onClick(View v) {
        adapter.getFragment().openUserInfo(group.getCreatedUserId(), group.getCreatedNickname(), group.getCreatedPortrait());
    }
    
}
