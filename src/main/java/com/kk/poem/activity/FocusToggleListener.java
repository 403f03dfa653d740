/*
 * Applies the result of a follow or unfollow request to the profile screen. followState both tells
 * which action just ran and records the new state. States 2 and 4 count as followed, so a success
 * from either moves to state 1 with the add icon. A success from any other state moves to 2 with
 * the already-followed icon.
 */
package com.kk.poem.activity;

import android.graphics.drawable.Drawable;

import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

class FocusToggleListener
    implements com.android.volley.Response.Listener<BasicResp>
{
    final NetUserInfoActivity activity;

    FocusToggleListener(NetUserInfoActivity netuserinfoactivity)
    {
        activity = netuserinfoactivity;
    }

    @Override
    public void onResponse(BasicResp basicresp)
    {
        // Status -597 sends the user to login and leaves followState and the button unchanged.
        if (basicresp.getStatus() == -597)
        {
            activity.gotoLogin();
            return;
        }
        if (basicresp.getStatus() == 200)
        {
            if (activity.followState == 2 || activity.followState == 4)
            {
                activity.showToast(R.string.user_no_focus_success);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.im_btn_follow_add_slt);
                // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
                // minimum width and height first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                activity.focusButton.setCompoundDrawables(null, drawable, null, null);
                activity.focusButton.setText(R.string.bbs_focus);
                // Unfollowing from the mutual state 4 also lands on 1, the same as unfollowing
                // from 2.
                activity.followState = 1;
                return;
            } else
            {
                activity.showToast(R.string.user_focus_success);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.im_btn_follow_already_slt);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                activity.focusButton.setCompoundDrawables(null, drawable, null, null);
                activity.focusButton.setText(R.string.bbs_focus_already);
                activity.followState = 2;
                return;
            }
        }
        // Any other status keeps followState and picks the failure text by the state being left:
        // from 2 or 4 it is the unfollow-failed toast, otherwise the follow-failed toast.
        if (activity.followState != 2 && activity.followState != 4)
        {
            activity.showToast(R.string.user_focus_fail);
            return;
        }
        activity.showToast(R.string.user_no_focus_fail);
    }
}
