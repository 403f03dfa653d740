/*
 * A task for SpringCoupletGuideActivity that calls openMainActivity only while the activity is not
 * already finishing.
 */
package com.kk.poem.activity;

class SpringCoupletGuideRunnable implements Runnable {

    final SpringCoupletGuideActivity activity;

    SpringCoupletGuideRunnable(SpringCoupletGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.openMainActivity();
        }
    }
}
