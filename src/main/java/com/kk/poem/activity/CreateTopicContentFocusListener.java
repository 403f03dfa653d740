/*
 * Focus handler that recolors the topic-creation activity's contentSeparateLine, read from the
 * activity on each change: yellow_cead53 on focus gain and line_d3d2d6 on loss.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.R;

class CreateTopicContentFocusListener implements View.OnFocusChangeListener {
    final BBSCreateTopicActivity activity;
    CreateTopicContentFocusListener(BBSCreateTopicActivity a) {
        activity = a;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.contentSeparateLine.setBackgroundResource(R.color.yellow_cead53);
        } else {
            activity.contentSeparateLine.setBackgroundResource(R.color.line_d3d2d6);
        }
    }
}
