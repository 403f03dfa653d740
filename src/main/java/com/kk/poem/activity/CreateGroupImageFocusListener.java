/*
 * Focus handler that tints the stored ImageView to follow another view's focus, using
 * yellow_cead53 on gain and line_d3d2d6 on loss; the view passed to onFocusChange is only the
 * trigger.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.ImageView;

import com.kk.poem.R;

class CreateGroupImageFocusListener implements View.OnFocusChangeListener {
    final BBSCreateGroupActivity activity;
    final ImageView view;
    CreateGroupImageFocusListener(BBSCreateGroupActivity a, ImageView v) {
        activity = a;
        view = v;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            view.setBackgroundResource(R.color.yellow_cead53);
        } else {
            view.setBackgroundResource(R.color.line_d3d2d6);
        }
    }
}
