package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.RelatedUser;

/**
 * Opens the profile of the tapped user. The list's header and footer rows hold no user.
 */
class ArticlePraiseItemClickListener implements AdapterView.OnItemClickListener {
    final ArticlePraiseListActivity activity;

    ArticlePraiseItemClickListener(ArticlePraiseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the adapter by position, so header and footer rows return
        // something other than a user.
        Object item = parent.getItemAtPosition(position);
        // instanceof also rejects null, so taps on those rows do nothing.
        if (item instanceof RelatedUser) {
            RelatedUser user = (RelatedUser) item;
            activity.openUserInfo(user.getUserId(), user.getNickname(), user.getPortrait());
        }
    }
}
