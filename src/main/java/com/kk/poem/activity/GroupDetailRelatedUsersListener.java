/*
 * Fills the group detail member strip from a FocusUserListRet. A non-empty list clears
 * memberListLayout and adds one circular avatar per user, in reply order. A null, dataless or
 * empty reply leaves the current avatars untouched.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.FocusUserListRet;
import com.kk.poem.net.netbean.RelatedUser;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.CircleImageView;

class GroupDetailRelatedUsersListener implements Response.Listener<FocusUserListRet> {

    GroupDetailRelatedUsersListener(BBSGroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(FocusUserListRet response) {
        if (response != null && response.getData() != null
                && response.getData().size() > 0) {

            activity.memberListLayout.removeAllViews();

            for (RelatedUser user : response.getData()) {
                CircleImageView imageView = new CircleImageView(activity.getApplicationContext());
                // Each avatar is a square 34 dp wide, converted to pixels by CommonUtils.dpToPx.
                // The 10 right margin is in raw pixels, as LayoutParams margins are.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) CommonUtils.dpToPx(activity.getApplicationContext(), 34.0F),
                        (int) CommonUtils.dpToPx(activity.getApplicationContext(), 34.0F));
                params.rightMargin = 10;
                imageView.setLayoutParams(params);

                String avatar;
                // Uses the sportrait URL when it is non-empty; otherwise it uses portrait passed
                // through appendThumbnailSuffix. The launcher icon is the placeholder image.
                if (!TextUtils.isEmpty(user.getSportrait())) {
                    avatar = user.getSportrait();
                } else {
                    avatar = ImageLoaderHelper.appendThumbnailSuffix(user.getPortrait());
                }

                ImageLoaderHelper.getInstance(activity.getApplicationContext()).
                        displayCircleImage(avatar, imageView, R.drawable.ic_launcher);
                activity.memberListLayout.addView(imageView);
            }
        }
    }


    final BBSGroupDetailActivity activity;
}
