/*
 * Opens the profile of the tapped user in the related-user list. The item is read through the
 * adapter view, so a null item opens nothing, and openUserProfile ignores an empty user id.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.RelatedUser;

class RelatedUserItemClickListener implements AdapterView.OnItemClickListener {
    final RelatedUserListFragment fragment;

    RelatedUserItemClickListener(RelatedUserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        RelatedUser user = (RelatedUser)adapterView.getItemAtPosition(i);
        if(user != null) {
			this.fragment.openUserProfile(user.getUserId(), user.getNickname(), user.getPortrait());
        }

    }
}
