/*
 * Click listener on a group row's creator. It opens that user's profile through the adapter's
 * fragment, passing the group's creator id, nickname and portrait.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Group;

class GroupCreatorClickListener2 implements android.view.View.OnClickListener {
    final GroupListFragment2.GroupListAdapter holder;
    final Group group;

    GroupCreatorClickListener2(GroupListFragment2.GroupListAdapter groupListAdapter, Group group) {
        this.holder = groupListAdapter;
        this.group = group;
    }

    @Override
    public void onClick(View view) {
        this.holder.fragment.openUserInfo(this.group.getCreatedUserId(), this.group.getCreatedNickname(), this.group.getCreatedPortrait());
    }
}
