/*
 * Shares the current topic to the chosen channel through the activity's share helper. Each branch
 * picks a title, text, image resource and link built from the topic id and its creator's user id;
 * a channel matching none of the five branches shares nothing.
 */
package com.kk.poem.activity;

import com.kk.poem.R;
import com.kk.poem.util.ShareManager;
import com.kk.poem.view.ShareDialog;

class ShareSelectCallback implements ShareDialog.ShareChannelListener {
    final BBSTopicDetailActivity activity;

    ShareSelectCallback(BBSTopicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelSelected(ShareManager.SharePlatform channel) {
        // Both ids are read from activity.topic at selection time, so a topic must be set before a
        // channel is chosen.
        String shareLink = "http://events.example/s/hd/150901/index.html?topicId=" + activity.topic.getTopicId()
                + "&userId=" + activity.topic.getCreatedUserId();
        // The first two branches differ only in the channel passed through.
        if (channel == ShareManager.SharePlatform.WEIXIN_CIRCLE) {
            String weixinTitle = activity.topic.getTitle();
            String weixinText = activity.getString(R.string.share_content);
            activity.shareHelper.shareWithResource(channel, weixinTitle, weixinText, R.drawable.share_image, shareLink);
        } else if (channel == ShareManager.SharePlatform.WEIXIN) {
            String weixinTitle = activity.topic.getTitle();
            String weixinText = activity.getString(R.string.share_content);
            activity.shareHelper.shareWithResource(channel, weixinTitle, weixinText, R.drawable.share_image, shareLink);
        } else if (channel == ShareManager.SharePlatform.SINA) {
            // Weibo gets the link inside the text and no title
            String weboTitle = "";
            // The link follows the share text with no separator, and the separate link argument is
            // empty.
            String weiboText = activity.getString(R.string.share_content) + shareLink;
            activity.shareHelper.shareWithResource(channel, weboTitle, weiboText, R.drawable.share_image, "");
        } else if (channel == ShareManager.SharePlatform.QZONE) {
            String qzoneTitle = activity.topic.getTitle();
            String qzoneText = activity.getString(R.string.share_content);
            activity.shareHelper.shareWithResource(channel, qzoneTitle, qzoneText, R.drawable.share_image, shareLink);
        } else if (channel == ShareManager.SharePlatform.QQ) {
            String qqTitle = activity.topic.getTitle();
            String qqText = activity.getString(R.string.share_content);
            // This last branch alone uses a different drawable; the other four pass share_image.
            activity.shareHelper.shareWithResource(channel, qqTitle, qqText, R.drawable.share_image_qq, shareLink);
        }
    }
}
