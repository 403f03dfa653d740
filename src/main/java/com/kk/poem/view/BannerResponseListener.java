/*
 * Turns the topic feed's banner response into data for the banner widget. On status 200 it stores
 * the raw entries on the fragment, where BannerItemClickListener looks them up by position. It
 * then copies each entry's title and image into a TextBannerInfo for bannerView.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.bean.TextBannerInfo;
import com.kk.poem.net.netbean.TopicBannerRet;

import java.util.ArrayList;
import java.util.Iterator;

class BannerResponseListener implements Response.Listener<TopicBannerRet> {
    final FunnyTopicFragment feed;

    BannerResponseListener(FunnyTopicFragment fragment) {
        this.feed = fragment;
    }

    @Override
    public void onResponse(TopicBannerRet ret) {
        if(ret != null && ret.getStatus() == 200) {
            // The entries are stored before the checks below, so a null or empty data list still
            // replaces the previous entries while the widget keeps its old slides.
            this.feed.bannerList = ret.getData();
            if(this.feed.bannerList != null && this.feed.bannerList.size() > 0 && this.feed.bannerView != null) {
                ArrayList bannerItems = new ArrayList();
                Iterator iterator = this.feed.bannerList.iterator();

                // Iteration keeps the list order, so slide i in the widget matches bannerList
                // index i.
                while(iterator.hasNext()) {
                    TopicBannerRet.TopicBannerInfo info = (TopicBannerRet.TopicBannerInfo)iterator.next();
                    TextBannerInfo bannerInfo = new TextBannerInfo();
                    bannerInfo.setTitle(info.getTitle());
                    bannerInfo.setImg(info.getImg());
                    bannerItems.add(bannerInfo);
                }

                this.feed.bannerView.setBannerData(bannerItems);
            }
        }

    }
}
