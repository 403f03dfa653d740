/*
 * Click handler for the share buttons of the poem preview. It first requires a network connection,
 * then picks the target platform from the clicked view's id. Next it checks that the saved image
 * file exists. It then hands the bitmap, path and platform to a SharePresenter held by the
 * activity, which is created on the first click that passes the checks and reused afterwards.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.presenter.SharePresenter;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.ShareManager;

import java.io.File;

class MakePoemShareClickListener implements View.OnClickListener {
    final MakePoemShareActivity activity;

    MakePoemShareClickListener(MakePoemShareActivity paramMakePoemShareActivity) {
        this.activity = paramMakePoemShareActivity;
    }

    @Override
    public void onClick(View paramView) {
        int i = paramView.getId();
        if (!NetworkUtils.isConnected(this.activity.getApplicationContext())) {
            this.activity.showToast2(R.string.network_disabled);
            return;
        }
        // WEIXIN_CIRCLE is the default and is kept for any view id the switch does not list.
        this.activity.shareHelper = ShareManager.SharePlatform.WEIXIN_CIRCLE;
        switch (i) {
            case R.id.share_preview_text_qq:
                this.activity.shareHelper = ShareManager.SharePlatform.QQ;
                break;
            case R.id.share_preview_text_qqzone:
                this.activity.shareHelper = ShareManager.SharePlatform.QZONE;
                break;
            case R.id.share_preview_text_weixin_circle:
                this.activity.shareHelper = ShareManager.SharePlatform.WEIXIN_CIRCLE;
                break;
            case R.id.share_preview_text_weixin:
                this.activity.shareHelper = ShareManager.SharePlatform.WEIXIN;
                break;
            case R.id.share_preview_text_sina:
                this.activity.shareHelper = ShareManager.SharePlatform.SINA;
                break;
        }
        // An empty path and a path with no file behind it both show the same file-not-found toast
        // and stop before sharing.
        if (TextUtils.isEmpty(this.activity.savedPath)) {
            Toast
                    .makeText(this.activity, R.string.make_poem_share_file_not_found,
                            0)
                    .show();
            return;
        }
        if (!new File(this.activity.savedPath).exists()) {
            Toast
                    .makeText(this.activity, R.string.make_poem_share_file_not_found,
                            0)
                    .show();
            return;
        }
        // Title and content are read only when the presenter is built, so later clicks share with
        // the values taken at that moment; the activity's result listener is attached once, at the
        // same time.
        if (this.activity.callback == null) {
            String str1 = this.activity.getShareTitle();
            String str2 = this.activity.getShareContent();
            this.activity.callback = new SharePresenter(this.activity, str1, str2);
            this.activity.callback.setShareResultListener(this.activity.listener);
        }
        this.activity.callback.share(this.activity.bitmap, this.activity.savedPath,
                this.activity.shareHelper);
    }
}
