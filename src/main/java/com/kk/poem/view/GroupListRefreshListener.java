/*
 * Connects the list's pull gestures to the fragment: a pull to refresh clears and re-requests the
 * groups, while load-more does nothing.
 */
package com.kk.poem.view;

 class GroupListRefreshListener implements MultiListView.PullRefreshListener {

     final HotGroupChatFragment fragment;

     GroupListRefreshListener(HotGroupChatFragment outerFragment) {
          fragment = outerFragment;
     }

     @Override
     public void onRefresh() {
          fragment.reload();
     }

     @Override
     public void onLoadMore() {
     }
}
