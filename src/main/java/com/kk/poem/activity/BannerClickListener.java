/*
 * On a banner tap, logs an analytics event and opens the category detail screen for the banner's
 * category, passed as a parcelable Condition in the intent extras.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;

import com.kk.poem.bean.Condition;
import com.kk.poem.bean.OnBannerClickListener;
import com.kk.poem.analytics.ErrorLogger;

class BannerClickListener implements OnBannerClickListener {

    final PoemHotFragment hotListFragment;

    BannerClickListener(PoemHotFragment hotFragment) {
        hotListFragment = hotFragment;
    }

    @Override
    public void onWhichBannerClick(int id) {
        // Taps before banner data has arrived do nothing, because the category is read from it.
        if (hotListFragment.bannerData != null) {
            ErrorLogger.logEvent(hotListFragment.getActivity(), "poem_main_banner_click");
            Intent intent = new Intent(hotListFragment.getActivity(), CategoryDetailActivity.class);
            Bundle data = new Bundle();
            Condition condition = new Condition();
            condition.mFenlei = hotListFragment.bannerData.getTp();
            data.putParcelable("condition", condition);
            data.putBoolean("poem_param_update_read", false);
            data.putBoolean("poem_param_classified_view_mode", true);
            intent.putExtras(data);
            hotListFragment.getActivity().startActivity(intent);
        }
    }
}
