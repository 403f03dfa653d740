/*
 * Turns a tapped hot-group row into a Group and asks the fragment to open its detail screen,
 * passing the row's role along.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Group;
import com.kk.poem.net.netbean.GroupChat;

class GroupChatItemClickListener implements AdapterView.OnItemClickListener {
     final HotGroupChatFragment fragment;

     GroupChatItemClickListener(HotGroupChatFragment outerFragment) {
          this.fragment = outerFragment;
     }

     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          GroupChat item = (GroupChat) parent.getItemAtPosition(position);
          if (item != null) {
               // Only roles -1 and -2 open the detail screen; the fragment's receiver sets -1
               // after a quit broadcast and 0 after a join, so a row marked joined does nothing
               // when tapped.
               if (item.getRole() == -1
                       || item.getRole() == -2) {
                    Group group = new Group();
                    group.setGroupId(item.getGroupId());
                    group.setName(item.getName());
                    group.setImg(item.getImg());
                    fragment.openGroupDetail(group, item.getRole());
               }
          }
     }
}
