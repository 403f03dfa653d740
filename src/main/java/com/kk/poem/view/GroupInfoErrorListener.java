/*
 * Error callback for the group-info request made by BbsCommunityFragment.loadGroupRole; it holds a
 * reference to the fragment that made the request.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GroupInfoErrorListener implements Response.ErrorListener {
    
    final BbsCommunityFragment fragment;

    GroupInfoErrorListener(BbsCommunityFragment f) {
        fragment = f;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        
    }
}
