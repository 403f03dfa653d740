/*
 * Hides the start-chat button when a successful reply carries a numeric value below 1, unless the
 * profile was opened from a conversation.
 */
package com.kk.poem.activity;

import com.kk.poem.net.netbean.BasicResp;

class HideIfZeroResponseListener
    implements com.android.volley.Response.Listener<BasicResp>
{
    final NetUserInfoActivity activity;

    HideIfZeroResponseListener(NetUserInfoActivity netuserinfoactivity)
    {
        activity = netuserinfoactivity;
    }

    @Override
    public void onResponse(BasicResp basicresp)
    {
        if (basicresp.getStatus() == 200)
        {
            Object data = basicresp.getData();
            if (data != null)
            {
                try
                {
                    // Only a Double payload is checked: 0.0 hides the button, while 1.0 or a
                    // non-Double value keeps it. Exceptions here are swallowed, so the button
                    // stays as it was.
                    if ((data instanceof Double) && ((Double)data).doubleValue() < 1.0D && !activity.fromConversation)
                    {
                        activity.chatStartButton.setVisibility(8);
                    }
                }
                catch (Exception exception) { }
            }
        }
    }
}
