/*
 * Opens the profile of a tapped related user, passing id, nickname and portrait to the fragment.
 * Items that are null or have an empty user id are ignored.
 */
package com.kk.poem.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.RelatedUser;

class RelatedUserClickListener implements AdapterView.OnItemClickListener {

    final PoemRecordListFragment host;

    RelatedUserClickListener(PoemRecordListFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RelatedUser user = (RelatedUser) parent.getItemAtPosition(position);
        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
            host.openUserProfile(user.getUserId(), user.getNickname(), user.getPortrait());
        }
    }

}
