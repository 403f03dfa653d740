/*
 * Shows the activity's approval menu with a slide-in-from-bottom animation and mirrors the hide
 * runnable; it can also be posted as a Runnable.
 */
package com.kk.poem.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.kk.poem.R;

class BBSApproveShowAnimator implements Runnable {
    final BBSApproveTopicActivity activity;

    BBSApproveShowAnimator(BBSApproveTopicActivity paramBBSApproveTopicActivity) {
        this.activity = paramBBSApproveTopicActivity;
    }

    @Override
    public void run() {
        Animation localAnimation = AnimationUtils
                .loadAnimation(this.activity
                        .getApplicationContext(),
                        R.anim.in_from_bottom);
        this.activity.approveMenu.setAnimation(localAnimation);
        // The menu is made visible (0 is View.VISIBLE) before the attached animation is started at
        // once.
        this.activity.approveMenu.setVisibility(0);
        localAnimation.startNow();
    }
}
