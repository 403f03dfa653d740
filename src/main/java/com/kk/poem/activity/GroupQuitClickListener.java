/*
 * Click handler that sends the quit request for one group. It adds the stored groupId as the
 * groupId parameter of the quit endpoint, wires GroupQuitCallback and GroupQuitErrorListener to
 * itself, and tags the request with the activity's requestTag before sending.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.util.StringUtil;

class GroupQuitClickListener implements View.OnClickListener {
    final BBSGroupDetailActivity activity;
    final String groupId;
    GroupQuitClickListener(BBSGroupDetailActivity a, String gid) {
        activity = a;
        groupId = gid;
    }

    @Override
    public void onClick(View v) {
        String url = StringUtil.setUrlParam("http://forum.example/api/group/quit.do", "groupId", groupId);
        BasicRespRequest request = new BasicRespRequest(url, new GroupQuitCallback(this), new GroupQuitErrorListener(this));
        // The tag groups this request with the activity's other requests under requestTag.
        request.setTag(activity.requestTag);
        request.send();
    }
}
