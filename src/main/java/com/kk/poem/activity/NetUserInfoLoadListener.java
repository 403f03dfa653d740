/*
 * Fills the profile screen from a fetched user record. It stores the record and nickname on the
 * activity, then sets the role text, fan and follow counts, tags, follow button and avatar in that
 * order. It also seeds followState, which the follow-toggle reply later reads to decide what a tap
 * did. A null reply or null data leaves the screen untouched.
 */
package com.kk.poem.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.kk.poem.R;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.netbean.NetUserInfoRet;

class NetUserInfoLoadListener implements com.android.volley.Response.Listener<NetUserInfoRet>
{
    final NetUserInfoActivity activity;

    NetUserInfoLoadListener(NetUserInfoActivity netuserinfoactivity)
    {
        activity = netuserinfoactivity;
    }

    @Override
    public void onResponse(NetUserInfoRet netuserinforet)
    {
        if (netuserinforet != null)
        {
            // netUser is overwritten even when getData returns null, which replaces any earlier
            // record with null.
            activity.netUser = netuserinforet.getData();
            if (activity.netUser != null)
            {
                activity.nickname = activity.netUser.getNickname();
                activity.nicknameView.setText(activity.nickname);
                // descView keeps its prior visibility and text unless one of the two role checks
                // shows it.
                if (activity.netUser.getApproveAuth() == 2)
                {
                    activity.descView.setVisibility(0);
                    activity.descView.setText(R.string.bbs_mine_approve_auth);
                }
                if (activity.netUser.getGroupCount() > 0)
                {
                    activity.descView.setVisibility(0);
                    // With both roles the text joins them with a slash, as in approver text + "/"
                    // + group text. Because the group check runs second, this replaces the
                    // approver-only text set above.
                    if (activity.netUser.getApproveAuth() == 2)
                    {
                        String auth = (new StringBuilder()).append(activity.getString(R.string.bbs_mine_approve_auth)).append("/").append(activity.getString(R.string.bbs_mine_group_auth)).toString();
                        activity.descView.setText(auth);
                    } else
                    {
                        activity.descView.setText(R.string.bbs_mine_group_auth);
                    }
                }
                // The fan count is turned into a string and passed as the single format argument
                // of the fans template.
                String s = (new StringBuilder()).append("").append(activity.netUser.getFans()).toString();
                s = String.format(activity.getString(R.string.bbs_mine_info_fans), new Object[] {
                    s
                });
                // Conversion runs on the fully formatted text, so the template's own words are
                // converted along with the number.
                if (activity.fontConvertEnabled)
                {
                    s = activity.fontConverter.convert(s);
                }
                activity.fansButton.setText(s);
                s = (new StringBuilder()).append("").append(activity.netUser.getFollow()).toString();
                s = String.format(activity.getString(R.string.bbs_mine_info_focus), new Object[] {
                    s
                });
                if (activity.fontConvertEnabled)
                {
                    s = activity.fontConverter.convert(s);
                }
                activity.focusCountButton.setText(s);
                // Null or empty tags leave tagView in its prior state.
                if (!TextUtils.isEmpty(activity.netUser.getTags()))
                {
                    activity.tagView.setVisibility(0);
                    activity.tagView.setText(activity.netUser.getTags());
                }
                // Any status other than 2 or 4 gets the plain follow button, so unknown values
                // look the same as not followed.
                activity.followState = activity.netUser.getFollowStatus();
                if (activity.followState == 2)
                {
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.im_btn_follow_already_slt);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    activity.focusButton.setCompoundDrawables(null, drawable, null, null);
                    activity.focusButton.setText(R.string.bbs_focus_already);
                } else
                if (activity.followState == 4)
                {
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.im_btn_follow_eachother_slt);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    activity.focusButton.setCompoundDrawables(null, drawable, null, null);
                    activity.focusButton.setText(R.string.bbs_focus_eachother);
                } else
                {
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.im_btn_follow_add_slt);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    activity.focusButton.setCompoundDrawables(null, drawable, null, null);
                    activity.focusButton.setText(R.string.bbs_focus);
                }
                activity.portraitUrl = activity.netUser.getPortrait();
                // The image helper gets the thumbnail form of the portrait URL, while portraitUrl
                // keeps the unmodified URL.
                s = ImageLoaderHelper.appendThumbnailSuffix(activity.portraitUrl);
                ImageLoaderHelper helper = ImageLoaderHelper.getInstance(activity.getApplicationContext());
                helper.displayCircleImage(s, activity.portraitView, R.drawable.ic_launcher);
            }
        }
    }
}
