/*
 * Receives the hot-group list, replaces the fragment's rows with it and redraws, then stops the
 * refresh and load-more indicators whether or not data came back.
 */
package com.kk.poem.view;

import com.android.volley.Response;
import com.kk.poem.net.netbean.GroupChatListRet;

class GroupChatListListener implements Response.Listener<GroupChatListRet> {

     final HotGroupChatFragment fragment;

     GroupChatListListener(HotGroupChatFragment outerFragment) {
          fragment = outerFragment;
     }

     @Override
     public void onResponse(GroupChatListRet info) {
          // A null reply or null data keeps the old rows on screen; the indicators below are
          // stopped either way.
          if (info != null && info.getData() != null) {
               fragment.groupChats.clear();
               fragment.groupChats.addAll(info.getData());
               fragment.adapter.notifyDataSetChanged();
          }
          fragment.listView.stopRefresh();
          fragment.listView.stopLoadMore();
     }
}
