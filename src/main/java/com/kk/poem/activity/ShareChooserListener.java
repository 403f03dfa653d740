/*
 * Runs once the user picks a share channel. On first use it sets up the fragment's share presenter
 * and picture template, then fills the template with this share's texts and starts ShareBitmapTask
 * to render and share the picture. The texts are captured for each dialog, while the presenter and
 * template are shared by all shares from the fragment.
 */
package com.kk.poem.activity;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.presenter.SharePresenter;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.ResourceIdFinder;
import com.kk.poem.util.ShareManager;
import com.kk.poem.view.ArticlePictureMaker;
import com.kk.poem.view.ShareDialog;

class ShareChooserListener implements ShareDialog.ShareChannelListener {
    final PoemArticleListFragment fragment;
    final String title;
    final String description;
    final String url;

    ShareChooserListener(PoemArticleListFragment fragment, String title, String description, String url) {
        this.fragment = fragment;
        this.title = title;
        this.description = description;
        this.url = url;
    }

    @Override
    public void onChannelSelected(ShareManager.SharePlatform shareChannel) {
        if (fragment.shareService == null) {
            // These locals shadow the title field and hold the app name and share text for the
            // presenter, not the poem title.
            String title = fragment.getString(R.string.app_name);
            String content = fragment.getString(R.string.share_content);
            fragment.shareService = new SharePresenter(fragment.getActivity(), title, content);
            fragment.shareService.setShareResultListener(fragment.shareListener);
        }
        if (fragment.shareTemplate == null) {
            Resources resources = fragment.getResources();
            ResourceIdFinder resourceIdFinder = new ResourceIdFinder(resources, fragment.getActivity().getApplicationContext());
            fragment.shareTemplate = new ArticlePictureMaker(resourceIdFinder, resources);
            // The template layout is read from a JSON asset only once; later shares reuse it and
            // change only the texts.
            String jsonString = CommonUtils.readAssetText(fragment.getActivity(), "template_article/template_article.json");
            fragment.shareTemplate.setDrawInfo(jsonString);
            fragment.shareTemplate.setTitleMode(1);
        }
        // Here title, description and url are the fields, set from the three strings passed to
        // showShareDialog.
        fragment.shareTemplate.setTexts(title, description, url);
        PoemArticleListFragment.ShareBitmapTask task = fragment.new ShareBitmapTask(shareChannel);
        // From Honeycomb on, the serial executor runs share tasks one after another, so two tasks
        // never draw the shared template at the same time; older systems call execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        } else {
            task.execute(new Void[0]);
        }
        if (fragment.getActivity() != null) {
            ErrorLogger.logEvent(fragment.getActivity(), "poem_article_share_click");
        }
    }
}
