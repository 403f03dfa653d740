/*
 * Receives one page of topics awaiting approval and adds it to the activity's list, advancing the
 * page counter only when the page has items.
 */
package com.kk.poem.activity;

import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.netbean.TopicListRet;

class ApproveTopicListListener
    implements com.android.volley.Response.Listener<TopicListRet>
{
    final BBSApproveTopicActivity activity;
    /**
     * When 1, an empty or missing page shows the end-of-list marker; any other mode leaves the
     * screen unchanged in that case.
     */
    final int mode;

    ApproveTopicListListener(BBSApproveTopicActivity bbsapprovetopicactivity, int i)
    {
        activity = bbsapprovetopicactivity;
        mode = i;
    }

    @Override
    public void onResponse(TopicListRet topiclistret)
    {
        if (topiclistret.getData() != null)
        {
            if (topiclistret.getData().size() > 0)
            {
                // The first topic received becomes the default selection, and later pages keep the
                // existing choice.
                if (activity.selectedTopic == null)
                {
                    activity.selectedTopic = (Topic)topiclistret.getData().get(0);
                }
                activity.showTopicList();
                activity.addTopics(topiclistret.getData());
                activity.topicAdapter.notifyDataSetChanged();
                // Advanced only after a non-empty page, so an empty reply leaves the counter on
                // the same page.
                activity.currentPage++;
                return;
            }
            if (mode == 1)
            {
                activity.showEndOfList();
                return;
            }
        } else
        if (mode == 1)
        {
            activity.showEndOfList();
            return;
        }
    }
}
