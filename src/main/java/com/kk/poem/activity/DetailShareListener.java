/*
 * Builds and sends a share of the current poem once the user picks a channel. The title falls back
 * to a string resource when poemTitle is null. The image is a screen capture, or the launcher icon
 * if the capture fails or returns null. A download link carries the poem id and an MD5 token of
 * the id followed by a fixed salt string.
 */
package com.kk.poem.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.ScreenCapture;
import com.kk.poem.util.ShareManager;
import com.kk.poem.view.ShareDialog;

class DetailShareListener implements ShareDialog.ShareChannelListener {
    final DetailActivity activity;

    DetailShareListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelSelected(ShareManager.SharePlatform platform) {
        String title = activity.getString(R.string.share_title);

        if (activity.poemTitle != null) {
            title = activity.poemTitle;
        }

        String content = activity.getString(R.string.share_content);
        Bitmap mBitmap = null;
        // Only a NullPointerException from the capture is caught. It is logged with this method's
        // file and line, taken from the top frame of a new Throwable.
        try {
            mBitmap = ScreenCapture.captureScreen(activity);
        } catch (NullPointerException e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            String fileLocation = elements[0].getFileName() + ":" + elements[0].getLineNumber();
            ErrorLogger.logError(fileLocation, e.toString());
        }

        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);

        }

        // 拼接下载链接 ?id=xxxx&token=yyyyy，token 由 id 加盐后计算
        String enchantStr = "TOKEN_SALT_PLACEHOLDER";
        String encodeStr = activity.poemId + enchantStr;
        // The token is the MD5 hex of the bytes of poemId followed by the salt, using the
        // platform's default charset.
        String md5Key = CommonUtils.md5Hex(encodeStr.getBytes());

        String downloadUrl = "http://dict.example/client/poemdownload?id=" + activity.poemId + "&token=" + md5Key;

        // SINA gets an empty title, with the link appended to the content text. Every other
        // platform gets the title and content, plus the link as a separate argument.
        if (platform == ShareManager.SharePlatform.SINA) {
            activity.shareManager.shareWithBitmap(platform, "", content + downloadUrl, mBitmap, "");
        } else {
            activity.shareManager.shareWithBitmap(platform, title, content, mBitmap, downloadUrl);
        }

    }
}
