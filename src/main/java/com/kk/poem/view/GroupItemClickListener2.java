/*
 * Routes a tap on a group row by the group's status, ignoring a null item.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Group;

class GroupItemClickListener2 implements AdapterView.OnItemClickListener {

    final MineGroupListFragment fragment;

    GroupItemClickListener2(MineGroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Group group = (Group) parent.getItemAtPosition(position);
        if (group != null) {
            // Status 1 or 2 opens the group view, and status 4 shows the re-edit dialog only in
            // the review list. Other statuses, or status 4 in other lists, do nothing.
            if (group.getStatus() == 1 || group.getStatus() == 2) {
                fragment.openGroupDetail(group);
            } else if (group.getStatus() == 4 && fragment.listType == MineGroupListFragment.LIST_TYPE_REVIEW) {
                fragment.showEditDialog(group);
            }
        }
    }
}
