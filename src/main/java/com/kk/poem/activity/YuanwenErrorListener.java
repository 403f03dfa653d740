/*
 * When the original-text request fails while the fragment is still attached, shows a network
 * message and then offers the full offline package instead.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class YuanwenErrorListener implements Response.ErrorListener {

    final PoemDetailFragment fragment;
    YuanwenErrorListener(PoemDetailFragment fg){
        fragment = fg;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.isViewActive()) {
            Toast.makeText(fragment.getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
            fragment.showWifiDownloadDialog();
        }

    }

}
