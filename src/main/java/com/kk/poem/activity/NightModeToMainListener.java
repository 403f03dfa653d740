/*
 * When the fade animation ends, opens MainActivity, finishes the night-mode screen and applies a
 * left-in and right-out slide transition.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.view.animation.Animation;

class NightModeToMainListener
    implements android.view.animation.Animation.AnimationListener
{
    final NightModeAnimationActivity activity;

    NightModeToMainListener(NightModeAnimationActivity nightmodeanimationactivity)
    {
        activity = nightmodeanimationactivity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        Intent intent = new Intent(activity, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP: if MainActivity is already in the task, the activities above it
        // are cleared instead of stacking another copy.
        intent.addFlags(0x4000000);
        activity.startActivity(intent);
        activity.finish();
        // Called right after startActivity and finish so that the override applies to this switch.
        activity.overridePendingTransition(com.kk.poem.R.anim.in_from_left, com.kk.poem.R.anim.out_to_right);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
