/*
 * Drag callbacks from DragGridView that drive BBSPoetryManagerActivity's trash bar. The bar
 * appears at drag start, turns white on red while the item is over it, returns to black on gray
 * when the item leaves, and is hidden at drag end. Dropping an item on it asks the activity to
 * confirm deletion.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.R;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.view.DragGridView;

class DragGridListener implements DragGridView.DragListener {
    DragGridListener(BBSPoetryManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDragStart() {
        activity.trashDeleteView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemRemove(int position) {
        // position must index topics, and the entry must not be the groupType 1 add item appended
        // by TopicListResponseListener, which has no topic to delete.
        if (position >= 0 && position < activity.topics.size()
                && activity.topics.get(position).getGroupType() != 1) {
            activity.confirmDelete(activity.topics.get(position).getTopicId());
        }
    }

    @Override
    public void onEnterTrash() {
        activity.trashDeleteView.setTextColor(activity.getResources().getColor(
                R.color.const_white));
        activity.trashDeleteView.setBackgroundColor(activity.getResources().getColor(
                R.color.red_dd3344));
    }

    @Override
    public void onLeaveTrash() {
        activity.trashDeleteView.setTextColor(activity.getResources().getColor(
                R.color.black));
        activity.trashDeleteView.setBackgroundColor(activity.getResources().getColor(
                R.color.gray_b9b9b9));
    }

    @Override
    public void onDragEnd() {
        // The background is reset to gray before hiding, so the next drag starts with the idle
        // look.
        activity.trashDeleteView.setBackgroundColor(activity.getResources().getColor(
                R.color.gray_b9b9b9));
        activity.trashDeleteView.setVisibility(View.INVISIBLE);
    }

    final BBSPoetryManagerActivity activity;
}
