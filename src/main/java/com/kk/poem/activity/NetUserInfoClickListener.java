/*
 * Click handler that ignores which view was tapped and starts the activity's user-report flow.
 */
package com.kk.poem.activity;

import android.view.View;

class NetUserInfoClickListener
    implements android.view.View.OnClickListener
{
    final NetUserInfoActivity activity;

    NetUserInfoClickListener(NetUserInfoActivity netuserinfoactivity)
    {
        activity = netuserinfoactivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.reportUser();
    }
}
