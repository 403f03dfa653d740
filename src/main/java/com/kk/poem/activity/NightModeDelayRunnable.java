/*
 * Delayed task that reaches the activity through the listener that scheduled it and starts the
 * fade-out.
 */
package com.kk.poem.activity;

class NightModeDelayRunnable
    implements Runnable
{
    final NightModeAnimationEndListener listener;

    NightModeDelayRunnable(NightModeAnimationEndListener nightmodeanimationendlistener)
    {
        listener = nightmodeanimationendlistener;
    }

    @Override
    public void run()
    {
        listener.activity.startFadeOut();
    }
}
