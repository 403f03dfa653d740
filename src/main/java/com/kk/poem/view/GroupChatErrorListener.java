/*
 * Handles a failed hot-group request by ending both the pull-to-refresh and load-more indicators
 * on the fragment's list, leaving the current rows untouched.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;

 class GroupChatErrorListener implements Response.ErrorListener {

     final HotGroupChatFragment fragment;

     GroupChatErrorListener(HotGroupChatFragment outerFragment) {
          fragment = outerFragment;
     }

     @Override
     public void onErrorResponse(VolleyError volleyError) {
          fragment.listView.stopRefresh();
          fragment.listView.stopLoadMore();
     }
}
