/*
 * Positive-button handler for the re-edit dialog: it opens the group editor for the group captured
 * when the dialog was built.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.Group;

class GroupEditClickListener implements View.OnClickListener {

    final MineGroupListFragment fragment;
    final Group group;

    GroupEditClickListener(MineGroupListFragment fragment, Group group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public void onClick(View view) {
        fragment.openEditGroup(group);
    }
}
