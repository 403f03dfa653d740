/*
 * Turns unread counts from the server into badges on the news screen. Replies to the user's topics
 * or to followed topics show the topic badge, and new events show the friend badge.
 */
package com.kk.poem.activity;

import com.kk.poem.net.netbean.MessageCountRet;

class MessageCountListener
    implements com.android.volley.Response.Listener<MessageCountRet>
{
    final PlazaNewsActivity activity;

    MessageCountListener(PlazaNewsActivity plazanewsactivity)
    {
        activity = plazanewsactivity;
    }

    @Override
    public void onResponse(MessageCountRet messagecountret)
    {
        if (messagecountret != null)
        {
            MessageCountRet.MessageCount messagecount = messagecountret.getData();
            if (messagecount != null)
            {
                // Badges are only ever shown here, never hidden; a zero count leaves the view's
                // current visibility as it is.
                if (messagecount.getTopicReplyMy() > 0 || messagecount.getTopicReplyFollow() > 0)
                {
                    activity.topicTips.setVisibility(0);
                }
                if (messagecount.getNewEvent() > 0)
                {
                    activity.friendTips.setVisibility(0);
                }
            }
        }
    }
}
