/*
 * Keeps the community fragment's tab buttons in step with the pager. On page 0 the chat tab is
 * selected and white while the group tab is unselected and yellow; page 1 reverses this. The
 * notification toggle is shown on page 0 and hidden on page 1 only for a logged-in user. An
 * analytics event is logged for each page. It reads the fragment's view fields directly, so it
 * relies on onCreateView having run.
 */
package com.kk.poem.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;

class CommunityPageListener implements ViewPager.OnPageChangeListener {
    
    final BbsCommunityFragment fragment;
    
    CommunityPageListener(BbsCommunityFragment f) {
        fragment = f;
        
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0) {
        
    }
    
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        
    }
    
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            fragment.chatTab.setSelected(true);
            fragment.chatTab.setTextColor(fragment.getResources().getColor(R.color.const_white));
            fragment.groupTab.setSelected(false);
            fragment.groupTab.setTextColor(fragment.getResources().getColor(R.color.yellow_cead53));
            // A logged-out user's toggle visibility is left unchanged here.
            if (AccountManager.getInstance(fragment.getActivity()).isLoggedIn()) {
                fragment.soundToggle.setVisibility(View.VISIBLE);
            }
            ErrorLogger.logEvent(fragment.getActivity(), "bbs_group_chat_fragment_show");
        } else if (position == 1) {
            fragment.chatTab.setSelected(false);
            fragment.chatTab.setTextColor(fragment.getResources().getColor(R.color.yellow_cead53));
            fragment.groupTab.setSelected(true);
            fragment.groupTab.setTextColor(fragment.getResources().getColor(R.color.const_white));
            if (AccountManager.getInstance(fragment.getActivity()).isLoggedIn()) {
                fragment.soundToggle.setVisibility(View.GONE);
            }
            ErrorLogger.logEvent(fragment.getActivity(), "bbs_group_fragment_show");
        }
    }
}
