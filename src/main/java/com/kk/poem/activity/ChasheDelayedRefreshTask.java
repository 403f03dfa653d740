/*
 * A Runnable that calls applyFitsSystemWindows(false) on the chashe activity when it runs.
 */
package com.kk.poem.activity;

class ChasheDelayedRefreshTask implements Runnable {
    final ChasheActivity activity;

    ChasheDelayedRefreshTask(ChasheActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A delayed run can arrive after finish(), so a finishing activity is left untouched.
        if (!activity.isFinishing()) {
            activity.applyFitsSystemWindows(false);
        }
    }
}
