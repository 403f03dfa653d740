/*
 * When the night-mode animation ends, waits 2000 ms on a Handler for the calling thread's looper,
 * then has NightModeDelayRunnable start the activity's fade-out. Start and repeat events are
 * ignored.
 */
package com.kk.poem.activity;

import android.os.Handler;
import android.view.animation.Animation;

class NightModeAnimationEndListener
    implements android.view.animation.Animation.AnimationListener
{
    final NightModeAnimationActivity activity;

    NightModeAnimationEndListener(NightModeAnimationActivity nightmodeanimationactivity)
    {
        activity = nightmodeanimationactivity;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        (new Handler()).postDelayed(new NightModeDelayRunnable(this), 2000L);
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
