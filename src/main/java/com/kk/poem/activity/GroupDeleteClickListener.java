/*
 * Click handler that asks the server to delete one group. It puts groupId into the delete URL and
 * enqueues a BasicRespRequest; both listeners get this object back for its activity and id.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.util.StringUtil;

class GroupDeleteClickListener implements View.OnClickListener {
    GroupDeleteClickListener(BBSGroupDetailActivity activity, String groupId) {
        this.activity = activity;
        this.groupId = groupId;
    }

    @Override
    public void onClick(View v) {
        String url = StringUtil.setUrlParam("http://forum.example/api/group/delete.do", "groupId", groupId);
        BasicRespRequest request = new BasicRespRequest(url, new GroupDeleteResponseListener(this),
                new GroupDeleteErrorListener(this));
        // Tagged with the activity's requestTag so the activity's pending requests can be found by
        // that tag.
        request.setTag((Object) activity.requestTag);
        request.enqueue();
    }

    final BBSGroupDetailActivity activity;
    final String groupId;
}
