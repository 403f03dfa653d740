/*
 * Hides the activity's approval menu with a slide-out-to-bottom animation; being a Runnable, it
 * can be posted to run later.
 */
package com.kk.poem.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.kk.poem.R;

class BBSApproveHideAnimator implements Runnable {
    final BBSApproveTopicActivity activity;

    BBSApproveHideAnimator(BBSApproveTopicActivity paramBBSApproveTopicActivity) {
        this.activity = paramBBSApproveTopicActivity;
    }

    @Override
    public void run() {
        Animation localAnimation = AnimationUtils.loadAnimation(this.activity
                .getApplicationContext(), R.anim.out_to_bottom);
        this.activity.approveMenu.setAnimation(localAnimation);
        // 8 is View.GONE, so the menu leaves the layout at once; the attached animation is started
        // right after.
        this.activity.approveMenu.setVisibility(8);
        localAnimation.startNow();
    }
}
