/*
 * Handles the banner response. Only a non-null response with status 200 is used, and anything else
 * leaves the fragment untouched. The data goes into fragment.banners, the same list
 * BannerClickHandler indexes on taps. Each entry's title and image are copied in order into
 * TextBannerInfo items for the banner view, so display slot i matches banners[i].
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.bean.TextBannerInfo;
import com.kk.poem.net.netbean.TopicBannerRet;

import java.util.ArrayList;

class TopicBannerResponseListener implements Response.Listener<TopicBannerRet> {
    final BbsTopicFragment fragment;

    TopicBannerResponseListener(BbsTopicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(TopicBannerRet response) {
        if (response != null && response.getStatus() == 200) {
            // The list is stored even when it is null or empty, or when no banner view exists, so
            // clicks always see the latest data.
            fragment.banners = response.getData();
            if (fragment.banners != null && fragment.banners.size() > 0 && fragment.bannerView != null) {
                ArrayList<TextBannerInfo> banners = new ArrayList<TextBannerInfo>();
                for (TopicBannerRet.TopicBannerInfo topbanner : fragment.banners) {
                    TextBannerInfo textbanner = new TextBannerInfo();
                    textbanner.setTitle(topbanner.getTitle());
                    textbanner.setImg(topbanner.getImg());
                    banners.add(textbanner);
                }
                fragment.bannerView.setBannerData(banners);
            }
        }
    }
}
