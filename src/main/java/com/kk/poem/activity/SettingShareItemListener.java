/*
 * Turns a channel picked in the share dialog into one shareWithResource call on the activity's
 * result helper. Each call passes a title, the share_content text, a drawable and the default page
 * link. A platform that matches no branch shares nothing.
 */
package com.kk.poem.activity;

import com.kk.poem.R;
import com.kk.poem.util.ShareManager.SharePlatform;
import com.kk.poem.view.ShareDialog.ShareChannelListener;

class SettingShareItemListener implements ShareChannelListener {
    final SettingActivity activity;

    SettingShareItemListener(SettingActivity act) {
        activity = act;
    }

    @Override
    public void onChannelSelected(SharePlatform platform) {
        // The WEIXIN_CIRCLE and WEIXIN branches pass identical arguments; only the platform value
        // differs.
        if (platform == SharePlatform.WEIXIN_CIRCLE) {
            String title = activity.getString(R.string.app_name);
            String content = activity.getString(R.string.share_content);
            activity.activityResultHelper.shareWithResource(platform, title, content, R.drawable.share_image,
                    "http://share.example/poems/default.html");
        } else if (platform == SharePlatform.WEIXIN) {
            String title = activity.getString(R.string.app_name);
            String content = activity.getString(R.string.share_content);
            activity.activityResultHelper.shareWithResource(platform, title, content, R.drawable.share_image,
                    "http://share.example/poems/default.html");
        } else if (platform == SharePlatform.SINA) {
            // For SINA the title is empty and the link is appended to the content text. The same
            // empty string also fills the link argument.
            String title = "";
            String content = activity.getString(R.string.share_content) + "http://share.example/poems/default.html";
            activity.activityResultHelper.shareWithResource(platform, title, content, R.drawable.share_image,
                    title);
        } else if (platform == SharePlatform.QZONE) {
            String title = activity.getString(R.string.app_name);
            String content = activity.getString(R.string.share_content);
            // QZONE uses the same title, text, image and link as the two WEIXIN branches.
            activity.activityResultHelper.shareWithResource(platform, title, content, R.drawable.share_image,
                    "http://share.example/poems/default.html");
        } else if (platform == SharePlatform.QQ) {
            String title = activity.getString(R.string.app_name);
            String content = activity.getString(R.string.share_content);
            // QQ is the only channel that uses share_image_qq instead of share_image.
            activity.activityResultHelper.shareWithResource(platform, title, content, R.drawable.share_image_qq,
                    "http://share.example/poems/default.html");
        }
    }
}
