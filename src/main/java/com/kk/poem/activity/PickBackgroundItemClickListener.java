/*
 * Marks the tapped background as selected in the grid. When the adapter returns an item for that
 * position, it stores the item and loads that background.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

class PickBackgroundItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final PickBackgroundActivity activity;

    PickBackgroundItemClickListener(PickBackgroundActivity pickbackgroundactivity)
    {
        activity = pickbackgroundactivity;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // The adapter's highlight is updated before the item lookup, so it follows the tap
        // whatever the lookup returns.
        activity.adapter.setSelectedPosition(i);
        activity.adapter.notifyDataSetChanged();
        PickBackgroundActivity.BackgroundItem item = (PickBackgroundActivity.BackgroundItem)adapterview.getItemAtPosition(i);
        if (item != null)
        {
            // selectedItem is only replaced for a non-null item, and the position is what
            // loadBackground receives.
            activity.selectedItem = item;
            activity.loadBackground(i);
        }
    }
}
