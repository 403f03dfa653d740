/*
 * Opens the group creator's profile when the nickname text in a group card is tapped, forwarding
 * the creator's id, nickname and portrait through the adapter's fragment.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Group;

class GroupNicknameClickListener implements View.OnClickListener {

    private final Group group;
    private final GroupListFragment.GroupAdapter adapter;
    
    GroupNicknameClickListener(GroupListFragment.GroupAdapter adapter, Group g) {
        this.adapter = adapter;
        this.group = g;
    }
    
    @Override
    public void onClick(View v) {
        adapter.getFragment().openUserInfo(group.getCreatedUserId(), group.getCreatedNickname(), group.getCreatedPortrait());
    }
}
