/*
 * On status 200, replaces the fragment's related-user list with the response data. The adapter is
 * refreshed in every case, so a failed response leaves the old list shown.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.FocusUserListRet;

class FocusUserListCallback implements Response.Listener<FocusUserListRet> {

    final PoemRecordListFragment host;

    FocusUserListCallback(PoemRecordListFragment host) {
        this.host = host;
    }

    @Override
    public void onResponse(FocusUserListRet response) {
        if (response.getStatus() == 200) {
            host.relatedUsers.clear();
            host.relatedUsers.addAll(response.getData());
        }
        host.relatedUserAdapter.notifyDataSetChanged();
    }
}
