/*
 * Builds the share content for the channel picked in the share dialog and passes it to the
 * activity's result handler. Every channel uses one share-page URL carrying the topic ID and
 * creator user ID. WEIXIN_CIRCLE, WEIXIN, QZONE and QQ send the topic title, the share_content
 * text, an image and the URL separately, with QQ using its own image. SINA appends the URL to the
 * share_content text and sends an empty title and link. Other channels do nothing.
 */
package com.kk.poem.activity;

import com.kk.poem.R;
import com.kk.poem.util.ShareManager;
import com.kk.poem.view.ShareDialog;

/**
 * 设置显示分享对话框的监听。
 */
class ShareSelectListener implements ShareDialog.ShareChannelListener {
    final BBSViewPoetryActivity activity;

    ShareSelectListener(BBSViewPoetryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelSelected(ShareManager.SharePlatform channel) {
        // For example, topic 42 created by user 7 yields the query topicId=42&userId=7.
        String url = "http://events.example/s/hd/151209/index.html?topicId=" + activity.topic.getTopicId() + "&userId=" + activity.topic.getCreatedUserId();
        if (channel == ShareManager.SharePlatform.WEIXIN_CIRCLE) {
            String title2 = activity.topic.getTitle();
            String title = activity.getString(R.string.share_content);
            activity.resultHandler.shareWithResource(channel, title2, title, R.drawable.share_image, url);
        } else if(channel == ShareManager.SharePlatform.WEIXIN)  {
            String title2 = activity.topic.getTitle();
            String title = activity.getString(R.string.share_content);
            activity.resultHandler.shareWithResource(channel, title2, title, R.drawable.share_image, url);
        } else if (channel == ShareManager.SharePlatform.SINA) {
            String title = activity.getString(R.string.share_content) + url;
            activity.resultHandler.shareWithResource(channel, "", title, R.drawable.share_image, "");
        } else if (channel == ShareManager.SharePlatform.QZONE) {
            String title2 = activity.topic.getTitle();
            String title = activity.getString(R.string.share_content);
            activity.resultHandler.shareWithResource(channel, title2, title, R.drawable.share_image, url);
        } else if (channel == ShareManager.SharePlatform.QQ) {
            String title2 = activity.topic.getTitle();
            String title = activity.getString(R.string.share_content);
            activity.resultHandler.shareWithResource(channel, title2, title, R.drawable.share_image_qq, url);
        }
    }
}
