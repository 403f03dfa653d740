/*
 * Click handler bound to one adapter row; it forwards the captured position to the activity's
 * font-click handling through the adapter's activity reference.
 */
package com.kk.poem.activity;

import android.view.View;

class FontItemPositionClickListener implements View.OnClickListener {
    final FontSettingActivity.FontAdapter owner;
    final int position;

    FontItemPositionClickListener(FontSettingActivity.FontAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        owner.activity.handleFontClick(position);
    }
}
