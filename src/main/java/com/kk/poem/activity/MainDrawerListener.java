/*
 * Drawer listener for the main screen that logs an analytics event each time the side drawer
 * finishes opening, and ignores slide progress.
 */
package com.kk.poem.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.kk.poem.analytics.ErrorLogger;

class MainDrawerListener extends DrawerLayout.SimpleDrawerListener {
    final MainActivity activity;

    MainDrawerListener(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

    @Override
    public void onDrawerOpened(View paramView) {
        // The base listener's open handling runs before the event is logged.
        super.onDrawerOpened(paramView);
        ErrorLogger.logEvent(this.activity.getApplicationContext(),
                "main_side_layout_click");
    }

    @Override
    public void onDrawerSlide(View paramView, float paramFloat) {
    }
}
