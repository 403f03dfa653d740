/*
 * Fills the focus area in the detail activity's header with one round avatar per user in the
 * response, or hides the area when the user list is null or empty. Each avatar is a new 34 dp
 * square image view loaded through the shared image loader, with the launcher icon as the fallback
 * drawable.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.FocusUserListRet;
import com.kk.poem.net.netbean.RelatedUser;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.CircleImageView;

class ArticleFocusUsersListener implements Response.Listener<FocusUserListRet> {


	final BBSArticleDetailActivity activity;

	ArticleFocusUsersListener(BBSArticleDetailActivity activity) {
	    this.activity= activity;
	}

    @Override
    public void onResponse(FocusUserListRet ret) {
        if(ret.getData() !=null && ret.getData().size() > 0) {
            activity.headerHolder.focusBackground.setVisibility(View.VISIBLE);
            // Cleared first so that a repeated response replaces the avatars instead of adding to
            // them.
            activity.headerHolder.focusList.removeAllViews();
            for(final RelatedUser user : ret.getData()) {
                CircleImageView userImageView = new CircleImageView(activity.getApplicationContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int)CommonUtils.dpToPx(activity.getApplicationContext(), 34),
                        (int)CommonUtils.dpToPx(activity.getApplicationContext(), 34));
                // This margin is in pixels, not dp, unlike the size above.
                params.rightMargin = 10;
                userImageView.setLayoutParams(params);
                // Uses the small portrait when one is present; otherwise it uses the full portrait
                // URL with the thumbnail suffix appended.
                String headImage = !TextUtils.isEmpty(user.getSportrait()) ?
                        user.getSportrait() : ImageLoaderHelper.appendThumbnailSuffix(user.getPortrait());
                ImageLoaderHelper.getInstance(activity.getApplicationContext()).
                    displayCircleImage(headImage, userImageView,
                            R.drawable.ic_launcher);
                activity.headerHolder.focusList.addView(userImageView);
            }

        } else {
            activity.headerHolder.focusBackground.setVisibility(View.GONE);
        }

    }

}
