/*
 * Click handler for a group's creator in GroupListFragment2's list: it reaches the fragment
 * through the adapter's fragment field and opens the creator's user info from id, nickname and
 * portrait.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Group;

class GroupAuthorClickListener implements View.OnClickListener{
	final Group group;
	final GroupListFragment2.GroupListAdapter owner;
	GroupAuthorClickListener(GroupListFragment2.GroupListAdapter owner,Group group){
		this.owner = owner;
		this.group=group;
	}
	@Override
	public void onClick(View v) {
		owner.fragment.openUserInfo(group.getCreatedUserId(), group.getCreatedNickname(), 
				group.getCreatedPortrait());
	}
}
