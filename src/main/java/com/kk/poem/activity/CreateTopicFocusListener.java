/*
 * Focus handler that recolors the topic-creation activity's titleSeparateLine on each change,
 * using yellow_cead53 while focused and line_d3d2d6 after focus leaves.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.R;

class CreateTopicFocusListener implements View.OnFocusChangeListener {
    final BBSCreateTopicActivity activity;
    CreateTopicFocusListener(BBSCreateTopicActivity a) {
        activity = a;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.titleSeparateLine.setBackgroundResource(R.color.yellow_cead53);
        } else {
            activity.titleSeparateLine.setBackgroundResource(R.color.line_d3d2d6);
        }
    }
}
