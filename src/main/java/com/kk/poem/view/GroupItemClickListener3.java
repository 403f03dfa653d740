/*
 * Opens the tapped group in GroupListFragment2: the row's adapter item is read back as a Group and
 * handed to the owner's openGroup.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Group;

/**
 * 文件名：GroupItemClickListener3.java
 * 功能说明：GroupListFragment2 item点击处理
 */
class GroupItemClickListener3 implements AdapterView.OnItemClickListener {
    
    final GroupListFragment2 owner;
    
    GroupItemClickListener3(GroupListFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Group g = (Group) adapter.getItemAtPosition(position);
        // Rows whose adapter item is null are ignored.
        if (g != null) {
            owner.openGroup(g);
        }
    }

}
