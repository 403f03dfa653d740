/*
 * Handles taps on rows of the group list. The row's item is cast to a Group and opened in the
 * group screen, except for null items and the hot and joined section header rows, which act only
 * as labels.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Group;

class GroupItemClickListener implements AdapterView.OnItemClickListener {

    private final GroupListFragment fragment;
    
    GroupItemClickListener(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        Group group = (Group) obj;
        if (group != null && group.getLocalGroupType() != fragment.hotGroupType
                && group.getLocalGroupType() != fragment.mineGroupType) {
            fragment.openGroup(group);
        }
    }
    
}
