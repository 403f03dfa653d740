/*
 * Error callback for the side bar's profile request; any failure shows a short network_disabled
 * toast.
 */
package com.kk.poem.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class MineInfoErrorListener2 implements Response.ErrorListener {

    final SideBarFragment fragment;

    MineInfoErrorListener2(SideBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The fragment may already be detached when the response arrives; Toast needs a context,
        // so nothing is shown then.
        if (fragment.getActivity() == null) {
            return;
        }
        Toast.makeText(fragment.getActivity(), R.string.network_disabled, Toast.LENGTH_SHORT).show();
    }
}
