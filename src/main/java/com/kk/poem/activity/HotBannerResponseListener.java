/*
 * Applies a successful hot-banner response to PoemHotFragment: it stores the data, caches the raw
 * JSON and shows the data as a single text banner. Any other outcome, including a null response, a
 * non-200 status or missing data, falls back to the cached banner.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.bean.TextBannerInfo;
import com.kk.poem.net.netbean.PoemHotBannerRet;

import java.util.ArrayList;

class HotBannerResponseListener implements Response.Listener<PoemHotBannerRet> {
    final PoemHotFragment fragment;

    HotBannerResponseListener(PoemHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(PoemHotBannerRet poemHotBannerRet) {

        boolean fromCache = false;
        if (poemHotBannerRet != null && poemHotBannerRet.getStatus() == 200) {
            if (poemHotBannerRet != null && poemHotBannerRet.getData() != null) {
                // The flag is set only once fresh network data is applied, and only this stops the
                // cache fallback below.
                fromCache = true;
                fragment.bannerData = poemHotBannerRet.getData();

                // Only non-empty raw JSON is written to the cache.
                if (!TextUtils.isEmpty(poemHotBannerRet.getJson())) {
                    fragment.saveBannerCache(poemHotBannerRet.getJson());
                }
                // The banner view always receives a one-item list built from the data's tp and url
                // values.
                ArrayList<TextBannerInfo> infos = new ArrayList<TextBannerInfo>();
                TextBannerInfo info = new TextBannerInfo();
                info.setTitle(fragment.bannerData.getTp());
                info.setImg(fragment.bannerData.getUrl());
                infos.add(info);
                fragment.bannerView.setBannerData(infos);

            }
        }
        if (!fromCache) {
            fragment.loadBannerFromCache();
        }
    }
}
