/*
 * Fills the group chat detail screen's member strip with one round avatar per user returned by the
 * focus-user request. A null response, null data or an empty list leaves the strip as it was.
 * Otherwise the old views are removed first, so avatars from earlier responses don't pile up.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.FocusUserListRet;
import com.kk.poem.net.netbean.RelatedUser;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.view.CircleImageView;

import java.util.List;

class FocusUsersListener implements Response.Listener<FocusUserListRet> {
    final ImGroupChatDetailActivity activity;

    FocusUsersListener(ImGroupChatDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(FocusUserListRet response) {
        if (response != null && response.getData() != null && response.getData().size() > 0) {
            activity.memberList.removeAllViews();
            List<RelatedUser> list = response.getData();
            for (RelatedUser user : list) {
                CircleImageView imageView = new CircleImageView(activity.getApplicationContext());
                // Each avatar is 34 dp square converted to pixels, while the 10 right margin is
                // raw pixels, not dp.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int) (CommonUtils.dpToPx(activity.getApplicationContext(), 34.0F)), (int) (CommonUtils.dpToPx(activity.getApplicationContext(), 34.0F)));
                ll.rightMargin = 10;
                imageView.setLayoutParams(ll);
                String logoUrl;
                // Prefers the user's small portrait URL; when it is empty, the full portrait URL
                // with a thumbnail suffix appended is used, and the launcher icon is passed as the
                // default image.
                if (!TextUtils.isEmpty(user.getSportrait())) {
                    logoUrl = user.getSportrait();
                } else {
                    logoUrl = ImageLoaderHelper.appendThumbnailSuffix(user.getPortrait());
                }
                ImageLoaderHelper.getInstance(activity.getApplicationContext()).displayCircleImage(logoUrl, imageView, R.drawable.ic_launcher);
                activity.memberList.addView(imageView);
            }
        }
    }
}
