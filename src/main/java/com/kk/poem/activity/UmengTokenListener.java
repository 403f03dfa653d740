/*
 * Success callback for the Umeng token upload in SideBarFragment; the response is not read at all.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.net.netbean.BasicResp;

class UmengTokenListener implements Response.Listener<BasicResp> {
    final SideBarFragment fragment;

    UmengTokenListener(SideBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(BasicResp response) {
        //Nothing to do
    }
}
